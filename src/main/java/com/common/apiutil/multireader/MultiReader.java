/*
 * Gives callers one card-reader API that runs on one of two backends, chosen once in the
 * constructor. When the service APK is not installed, most calls go to a local T2OUSBReader.
 * Otherwise a class of the same role is loaded from the service package's code, and each call is
 * made by reflection on one shared instance of it. Reflective calls look up the method by name and
 * parameter types on every call. ID-card records are copied field by field between the local
 * IdentityMsg and the service's own IdentityMsg class. Failures are printed and returned as false
 * or null instead of thrown, so callers must check return values.
 */
package com.common.apiutil.multireader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.idcard.T2OReader;
import com.common.apiutil.idcard.T2OUSBReader;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IMultiReaderUpdateCallBack;
import com.common.callback.IMultiReaderUpdateCallBackHandler;
import com.common.entity.CardTypeMsg;
import com.common.entity.IdentityMsg;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Most public methods have the same shape: a non-null t2OUSBReader means local mode and wins.
 * Otherwise clazz and owner must both be set, and a null clazz shows up as a caught
 * NullPointerException reported as a NoClassObjectsException.
 */
public class MultiReader {
    /**
     * Service-side class, loaded through the package context's class loader. It is static, so
     * every MultiReader shares it and it holds whatever the latest service-mode constructor
     * loaded.
     */
    private static Class clazz;
    /**
     * Service-side instance that every reflective call targets. It is static like clazz and is
     * left unchanged if construction fails before newInstance.
     */
    private static Object owner;
    /**
     * In service mode this is replaced by the service package context. Its class loader is the one
     * later methods use to find the service's IdentityMsg and callback classes.
     */
    private Context mContext;
    /**
     * Non-null only in local mode. Every method except moduleUpdate checks it first, so its
     * presence alone decides which backend serves a call.
     */
    private T2OUSBReader t2OUSBReader;

    public MultiReader(Context context) {
        // Runs before the mode check, so it happens in local mode too.
        SystemUtil.releaseReflectionLimit();
        mContext = context;
        // The mode is decided here once per instance; a device without the service APK gets the
        // local reader and never creates owner.
        if (!SystemUtil.isInstallServiceApk()) {
            t2OUSBReader = new T2OUSBReader();
        } else {
            try {
                // CONTEXT_INCLUDE_CODE lets this context's class loader load the service's
                // classes, and CONTEXT_IGNORE_SECURITY permits loading code from another package.
                // The result overwrites mContext, which later methods rely on for their class
                // lookups.
                mContext = context.createPackageContext("com.common.service",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                clazz = mContext.getClassLoader().loadClass("com.common.service.multireader.MultiReader");
                // getDeclaredConstructors also returns non-public constructors, and the array's
                // order is not specified.
                Constructor[] cs = clazz.getDeclaredConstructors();
                Constructor c = null;
                // use the first constructor taking a single parameter (the context)
                for (int i = 0; i < cs.length; i++) {
                    // If no constructor has exactly one parameter, the loop ends with c set to the
                    // last constructor in the array, and newInstance is called on that one. If the
                    // array is empty, c stays null.
                    c = cs[i];
                    if (c.getGenericParameterTypes().length == 1) {
                        break;
                    }
                }
                // The caller's original context, not the package context, is passed to the service
                // constructor.
                owner = c.newInstance(context);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e1) {
                new NoClassObjectsException().printStackTrace();
            } catch (InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();
            }
        }
    }

    public boolean openReader(Context context) {
        if (t2OUSBReader != null) return t2OUSBReader.openReader(context);
        try {
            // Looked up on each call rather than cached; getMethod finds public methods only,
            // including inherited ones.
            Method method = clazz.getMethod("openReader", Context.class);
            // invoke returns the result boxed as a Boolean and the cast unboxes it, so a null from
            // the service throws NullPointerException, which the last catch turns into false.
            return (boolean) method.invoke(owner, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        // Every failure path falls through to false, so false can mean either that the reader did
        // not open or that the call could not be made.
        return false;
    }

    public synchronized void closeReader() {
        if (t2OUSBReader != null) {
            t2OUSBReader.closeReader();
            // The return is needed; without it the reflective call below would also run in local
            // mode.
            return;
        }
        try {
            Method method = clazz.getMethod("closeReader");
            method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    public synchronized boolean findIDCard() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.findIDCard();
        }
        try {
            Method method = clazz.getMethod("findIDCard");
            // Same unboxing rule as openReader: a null from the service becomes false.
            return (boolean) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized boolean selectIDCard() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.selectIDCard();
        }
        try {
            Method method = clazz.getMethod("selectIDCard");
            // As with findIDCard, a null result or any failed call yields false.
            return (boolean) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized byte[] readIDCard() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.readIDCard();
        }
        try {
            Method method = clazz.getMethod("readIDCard");
            // Returns the service's array as is; a null from the service and a failed call both
            // come back as null.
            return (byte[]) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized IdentityMsg checkIDCard(boolean fingerprint) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.checkIDCard(fingerprint);
        }
        try {
            // Built up front but returned only after every field has been copied; an exception
            // partway through discards it and null is returned.
            IdentityMsg msg = new IdentityMsg();
            // Boolean.TYPE matches a primitive boolean parameter. fingerprint is autoboxed for
            // invoke and unboxed again by the reflection layer.
            Method checkIDCard = clazz.getMethod("checkIDCard", Boolean.TYPE);
            checkIDCard.setAccessible(true);
            // If the service returns null, the first getter call below throws NullPointerException
            // because its target is null, so the method returns null.
            Object remoteMsg = checkIDCard.invoke(owner, fingerprint);
            // The service's record type is a different class from the local IdentityMsg, so it
            // cannot be cast. It is loaded through the package context loader, and its 17 fields
            // are read one getter at a time.
            Class remoteIM = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            Method getName = remoteIM.getMethod("getName");
            Method getSex = remoteIM.getMethod("getSex");
            Method getNation = remoteIM.getMethod("getNation");
            Method getBorn = remoteIM.getMethod("getBorn");
            Method getAddress = remoteIM.getMethod("getAddress");
            Method getApartment = remoteIM.getMethod("getApartment");
            Method getPeriod = remoteIM.getMethod("getPeriod");
            Method getNo = remoteIM.getMethod("getNo");
            Method getHead_photo = remoteIM.getMethod("getHead_photo");
            Method getCountry = remoteIM.getMethod("getCountry");
            Method getCn_name = remoteIM.getMethod("getCn_name");
            Method getIdcard_version = remoteIM.getMethod("getIdcard_version");
            Method getCard_type = remoteIM.getMethod("getCard_type");
            Method getReserve = remoteIM.getMethod("getReserve");
            Method getPassNum = remoteIM.getMethod("getPassNum");
            Method getIssuesNum = remoteIM.getMethod("getIssuesNum");
            Method getCardSignal = remoteIM.getMethod("getCardSignal");
            // Each cast assumes the service getter returns a String, except the head photo, which
            // is cast to byte[].
            msg.setName((String) getName.invoke(remoteMsg));
            msg.setSex((String) getSex.invoke(remoteMsg));
            msg.setNation((String) getNation.invoke(remoteMsg));
            msg.setBorn((String) getBorn.invoke(remoteMsg));
            msg.setAddress((String) getAddress.invoke(remoteMsg));
            msg.setApartment((String) getApartment.invoke(remoteMsg));
            msg.setPeriod((String) getPeriod.invoke(remoteMsg));
            msg.setNo((String) getNo.invoke(remoteMsg));
            msg.setHead_photo((byte[]) getHead_photo.invoke(remoteMsg));
            msg.setCountry((String) getCountry.invoke(remoteMsg));
            msg.setCn_name((String) getCn_name.invoke(remoteMsg));
            msg.setIdcard_version((String) getIdcard_version.invoke(remoteMsg));
            msg.setCard_type((String) getCard_type.invoke(remoteMsg));
            msg.setReserve((String) getReserve.invoke(remoteMsg));
            msg.setPassNum((String) getPassNum.invoke(remoteMsg));
            msg.setIssuesNum((String) getIssuesNum.invoke(remoteMsg));
            msg.setCardSignal((String) getCardSignal.invoke(remoteMsg));
            return msg;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public synchronized byte[] getIDImage(IdentityMsg msg) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.getIDImage(msg);
        }
        try {
            // Does the reverse of checkIDCard: builds a service-side record from the caller's msg,
            // because the service method accepts only its own IdentityMsg type.
            Class remoteIM = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            // Looked up before the record is built, so a missing service method fails before any
            // copying.
            Method getIDImage = clazz.getMethod("getIDImage", remoteIM);
            // Requires an accessible no-argument constructor on the service class; otherwise
            // InstantiationException or IllegalAccessException is caught below and null is
            // returned.
            Object remoteMsg = remoteIM.newInstance();
            Method setName = remoteIM.getMethod("setName", String.class);
            Method setSex = remoteIM.getMethod("setSex", String.class);
            Method setNation = remoteIM.getMethod("setNation", String.class);
            Method setBorn = remoteIM.getMethod("setBorn", String.class);
            Method setAddress = remoteIM.getMethod("setAddress", String.class);
            Method setApartment = remoteIM.getMethod("setApartment", String.class);
            Method setPeriod = remoteIM.getMethod("setPeriod", String.class);
            Method setNo = remoteIM.getMethod("setNo", String.class);
            Method setHead_photo = remoteIM.getMethod("setHead_photo", byte[].class);
            Method setCountry = remoteIM.getMethod("setCountry", String.class);
            Method setCn_name = remoteIM.getMethod("setCn_name", String.class);
            Method setIdcard_version = remoteIM.getMethod("setIdcard_version", String.class);
            Method setCard_type = remoteIM.getMethod("setCard_type", String.class);
            Method setReserve = remoteIM.getMethod("setReserve", String.class);
            Method setPassNum = remoteIM.getMethod("setPassNum", String.class);
            Method setIssuesNum = remoteIM.getMethod("setIssuesNum", String.class);
            Method setCardSignal = remoteIM.getMethod("setCardSignal", String.class);
            // A null msg throws NullPointerException on its first getter, which is reported as
            // NoClassObjectsException and yields null.
            setName.invoke(remoteMsg, msg.getName());
            setSex.invoke(remoteMsg, msg.getSex());
            setNation.invoke(remoteMsg, msg.getNation());
            setBorn.invoke(remoteMsg, msg.getBorn());
            setAddress.invoke(remoteMsg, msg.getAddress());
            setApartment.invoke(remoteMsg, msg.getApartment());
            setPeriod.invoke(remoteMsg, msg.getPeriod());
            setNo.invoke(remoteMsg, msg.getNo());
            setHead_photo.invoke(remoteMsg, msg.getHead_photo());
            setCountry.invoke(remoteMsg, msg.getCountry());
            setCn_name.invoke(remoteMsg, msg.getCn_name());
            setIdcard_version.invoke(remoteMsg, msg.getIdcard_version());
            setCard_type.invoke(remoteMsg, msg.getCard_type());
            setReserve.invoke(remoteMsg, msg.getReserve());
            setPassNum.invoke(remoteMsg, msg.getPassNum());
            setIssuesNum.invoke(remoteMsg, msg.getIssuesNum());
            setCardSignal.invoke(remoteMsg, msg.getCardSignal());
            // The filled record is passed to the service instance owner, not invoked on the record
            // itself.
            return (byte[]) getIDImage.invoke(owner, remoteMsg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized Bitmap decodeIDImage(byte[] imgBuf) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.decodeIDImage(imgBuf);
        }
        try {
            Method decodeIDImage = clazz.getMethod("decodeIDImage", byte[].class);
            // The explicit Object[] makes imgBuf a single argument even when it is null. Passed
            // bare, a null would be taken as a null argument array, and invoke would fail on the
            // argument count. The Bitmap cast works across loaders because android.graphics
            // classes come from the platform, not the service package.
            return (Bitmap) decodeIDImage.invoke(owner, new Object[]{imgBuf});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized byte[] getIDFinger(IdentityMsg msg) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.getIDFinger(msg);
        }
        try {
            // Same record conversion as getIDImage; only the service method called at the end
            // differs.
            Class remoteIM = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            Method getIDFinger = clazz.getMethod("getIDFinger", remoteIM);
            Object remoteMsg = remoteIM.newInstance();
            Method setName = remoteIM.getMethod("setName", String.class);
            Method setSex = remoteIM.getMethod("setSex", String.class);
            Method setNation = remoteIM.getMethod("setNation", String.class);
            Method setBorn = remoteIM.getMethod("setBorn", String.class);
            Method setAddress = remoteIM.getMethod("setAddress", String.class);
            Method setApartment = remoteIM.getMethod("setApartment", String.class);
            Method setPeriod = remoteIM.getMethod("setPeriod", String.class);
            Method setNo = remoteIM.getMethod("setNo", String.class);
            Method setHead_photo = remoteIM.getMethod("setHead_photo", byte[].class);
            Method setCountry = remoteIM.getMethod("setCountry", String.class);
            Method setCn_name = remoteIM.getMethod("setCn_name", String.class);
            Method setIdcard_version = remoteIM.getMethod("setIdcard_version", String.class);
            Method setCard_type = remoteIM.getMethod("setCard_type", String.class);
            Method setReserve = remoteIM.getMethod("setReserve", String.class);
            Method setPassNum = remoteIM.getMethod("setPassNum", String.class);
            Method setIssuesNum = remoteIM.getMethod("setIssuesNum", String.class);
            Method setCardSignal = remoteIM.getMethod("setCardSignal", String.class);
            setName.invoke(remoteMsg, msg.getName());
            setSex.invoke(remoteMsg, msg.getSex());
            setNation.invoke(remoteMsg, msg.getNation());
            setBorn.invoke(remoteMsg, msg.getBorn());
            setAddress.invoke(remoteMsg, msg.getAddress());
            setApartment.invoke(remoteMsg, msg.getApartment());
            setPeriod.invoke(remoteMsg, msg.getPeriod());
            setNo.invoke(remoteMsg, msg.getNo());
            setHead_photo.invoke(remoteMsg, msg.getHead_photo());
            setCountry.invoke(remoteMsg, msg.getCountry());
            setCn_name.invoke(remoteMsg, msg.getCn_name());
            setIdcard_version.invoke(remoteMsg, msg.getIdcard_version());
            setCard_type.invoke(remoteMsg, msg.getCard_type());
            setReserve.invoke(remoteMsg, msg.getReserve());
            setPassNum.invoke(remoteMsg, msg.getPassNum());
            setIssuesNum.invoke(remoteMsg, msg.getIssuesNum());
            setCardSignal.invoke(remoteMsg, msg.getCardSignal());
            // A null result or any failure returns null, the same as in getIDImage.
            return (byte[]) getIDFinger.invoke(owner, remoteMsg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized byte[] sendAPDU(byte[] apdu) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.sendAPDU(apdu);
        }
        try {
            Method sendAPDU = clazz.getMethod("sendAPDU", byte[].class);
            // Uses the same Object[] wrapping as decodeIDImage, so a null apdu reaches the service
            // as one null argument.
            return (byte[]) sendAPDU.invoke(owner, new Object[]{apdu});

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized CardTypeMsg readUIDType(boolean typeB) {
        // Created before the mode check so both paths fill the same object.
        CardTypeMsg msg = new CardTypeMsg();
        if (t2OUSBReader != null) {
            // Local mode ignores typeB and always reads a type A UID, leaving the card type unset.
            msg.setCardUID(t2OUSBReader.readUIDTypeA());
            return msg;
        }
        try {
            Method readUIDType = clazz.getMethod("readUIDType", Boolean.TYPE);
            // The service returns the UID at index 0 and the card type at index 1, so the array
            // must have at least two elements.
            String[] str = (String[]) readUIDType.invoke(owner, typeB);
            // A null array is passed on as null rather than as an empty msg.
            if (str == null) {
                return null;
            }
            msg.setCardType(str[1]);
            msg.setCardUID(str[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Each catch returns null explicitly; without it, control would reach the final return
            // and hand back an empty msg as if the read had worked.
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
            return null;
        }
        return msg;
    }

    /**
     * The local reader takes the sector as its block, and key type "B" as KEYB, any other as KEYA.
     */
    public synchronized boolean passwordCheckType(int sector, String keyType, String secretKey) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.passwordCheckTypeA(String.valueOf(sector), secretKey, "B".equals(keyType) ? T2OReader.KEYB : T2OReader.KEYA);
        }
        try {
            // Service mode passes sector, keyType and secretKey through unchanged, so this path
            // does no key-type mapping.
            Method checkType = clazz.getMethod("passwordCheckType", Integer.TYPE, String.class, String.class);
            return (boolean) checkType.invoke(owner, sector, keyType, secretKey);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized String readDataType() {
        if (t2OUSBReader != null) {
            // Local mode maps this to the reader's type A data read.
            return t2OUSBReader.readDataTYPEA();
        }
        try {
            Method readDataType = clazz.getMethod("readDataType");
            return (String) readDataType.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized boolean writeDataType(String str) {
        if (t2OUSBReader != null) {
            // Local mode maps this to the type A write.
            return t2OUSBReader.writeDataTypeA(str);
        }
        try {
            Method writeDataType = clazz.getMethod("writeDataType", String.class);
            return (boolean) writeDataType.invoke(owner, str);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized boolean addSubCommand(int type, String str) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.addSubCommand(type, str);
        }
        try {
            // Integer.TYPE matches a primitive int parameter; type is autoboxed for invoke.
            Method addSubCommand = clazz.getMethod("addSubCommand", Integer.TYPE, String.class);
            return (boolean) addSubCommand.invoke(owner, type, str);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized String readWalletCommand() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.readWalletCommand();
        }
        try {
            Method readWalletCommand = clazz.getMethod("readWalletCommand");
            // A null from the service and a failed call both return null.
            return (String) readWalletCommand.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;

    }

    public synchronized boolean writeWalletCommand(String str) {
        if (t2OUSBReader != null) {
            return t2OUSBReader.writeWalletCommand(str);
        }
        try {
            Method writeWalletCommand = clazz.getMethod("writeWalletCommand", String.class);
            // As with the other boolean calls, a null from the service unboxes into a caught
            // NullPointerException, and the method returns false.
            return (boolean) writeWalletCommand.invoke(owner, str);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized String getIDSN() {
        if (t2OUSBReader != null) {
            // Local mode maps this to getIDSam.
            return t2OUSBReader.getIDSam();
        }
        try {
            Method getIDSN = clazz.getMethod("getIDSN");
            return (String) getIDSN.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized String getVersion() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.getVersion();
        }
        try {
            Method getVersion = clazz.getMethod("getVersion");
            // The result is cast to String, so the service must return one; any failure returns
            // null.
            return (String) getVersion.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized byte[] getIDPhyAddr() {
        if (t2OUSBReader != null) {
            return t2OUSBReader.getIDPhyAddr();
        }
        try {
            Method getIDPhyAddr = clazz.getMethod("getIDPhyAddr");
            // The byte array comes straight from the service; null marks any failure.
            return (byte[]) getIDPhyAddr.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    public synchronized boolean setSecretKey(String new_password) {
        if (t2OUSBReader != null) {
            // Both paths call a method named changePassword; only the public name here differs.
            return t2OUSBReader.changePassword(new_password);
        }
        try {
            Method setSecretKey = clazz.getMethod("changePassword", String.class);
            return (boolean) setSecretKey.invoke(owner, new_password);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    public synchronized void moduleUpdate(IMultiReaderUpdateCallBack callBack) {
        // Unlike the other methods, this one does not check t2OUSBReader, so it always goes
        // through reflection. If clazz is null, the lookup throws NullPointerException, which is
        // reported as NoClassObjectsException.
        try {
            // The parameter type is the service's callback interface, loaded through mContext, so
            // the lookup matches the service signature exactly.
            Method moduleUpdate = clazz.getMethod("moduleUpdate", mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReaderCallBack"));
            // callBack is wrapped once, and this handler receives every call made on the proxy.
            IMultiReaderUpdateCallBackHandler handler = new IMultiReaderUpdateCallBackHandler(callBack);
            // The service expects its own callback interface, which the caller cannot implement
            // directly. The proxy implements it and forwards each call to the handler wrapping
            // callBack. It uses the service loader so that interface is visible to the proxy
            // class.
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(),
                    new Class[]{mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReaderCallBack")},
                    handler);
            // Exceptions from the service come back wrapped and are only printed, so this void
            // method gives the caller no sign that a call failed.
            moduleUpdate.invoke(owner, proxy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
