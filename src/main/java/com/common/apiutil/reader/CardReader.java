/*
 * open picks its path by icCardReader. When it is set, the local reader opens slot mSlot;
 * otherwise a no-argument open is called by reflection on owner through clazz. Subclasses fill
 * these fields, and both paths print failures and return false.
 */
package com.common.apiutil.reader;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of the contact-card readers: a local ICCardReader on mSlot, or an object of the service
 * package (clazz, owner) driven by reflection.
 */
public class CardReader {
    protected ICCardReader icCardReader;
    protected int mSlot;
    protected Class clazz;
    protected Object owner;

    /**
     * Opens the card in mSlot, as a smart card on the local path.
     */
    public boolean open() {
        if (icCardReader != null) {
            try {
                // The card type is always CARD_SMART here; any CommonException from power-on leads
                // to false.
                icCardReader.open(ICCardReader.CARD_SMART, mSlot);
                return true;
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return false;
        }
        try {
            // The reflective result must be a Boolean; a null clazz, owner or result raises
            // NullPointerException, which is reported as NoClassObjectsException.
            return (Boolean) clazz.getMethod("open").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }
}
