/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.service.multireader;

import android.content.Context;

import com.telpo.tps550.api.idcard.T2OReader;
import com.telpo.tps550.api.idcard.T2OReaderCallBack;

/**
 * The service's multi reader: the ID-card reader, with its own names for some of its calls.
 */
public class MultiReader extends T2OReader {

    public MultiReader(Context context) {
    }

    /** @return the UID and the card type */
    public String[] readUIDType(boolean typeB) {
        String uid = readUIDTypeA();
        return uid == null ? null : new String[]{uid, typeB ? "B" : "A"};
    }

    public boolean passwordCheckType(int sector, String keyType, String secretKey) {
        return passwordCheckTypeA(String.valueOf(sector), secretKey, "B".equals(keyType) ? 1 : 0);
    }

    public String readDataType() {
        return readDataTYPEA();
    }

    public boolean writeDataType(String data) {
        return writeDataTypeA(data);
    }

    public String getIDSN() {
        return getIDSam();
    }

    public void moduleUpdate(T2OReaderCallBack callBack) {
        callBack.updateComplete(update());
    }
}
