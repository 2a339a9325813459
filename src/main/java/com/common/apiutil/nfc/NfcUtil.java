/*
 * Wraps an NFC card reader API whose code lives in the com.common.service package. The singleton's
 * constructor loads that package's NfcUtil class through a package context, creates an instance,
 * and keeps the Class, the context and the instance in static fields. Each public method looks up
 * the same-named method on that class by reflection and invokes it on the stored instance. Results
 * are converted by casting or unboxing, or by copying across class loaders with card types mapped
 * onto the local enum, and remote exceptions are matched by class name onto local ones.
 * getInstance must run before any other call, static helpers included, because until then clazz
 * and owner are null.
 */
package com.common.apiutil.nfc;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NfcUtil {

    /**
     * Class loaded from the service package and shared by every method; it stays null if the
     * constructor failed, which sends each later call into its NullPointerException branch.
     */
    private static Class clazz;
    /**
     * Package context of com.common.service; selectCard and selectCardUID reuse its class loader
     * to load the remote result class.
     */
    private static Context pkgContext;
    /**
     * Context from the latest getInstance call; only the one present when the singleton is first
     * built is used to create pkgContext.
     */
    private static Context mContext;
    /**
     * Instance of clazz that every reflective call targets, the static helpers included.
     */
    private static Object owner;

    /**
     * Runs exactly once, on first access to StateHolder. CONTEXT_INCLUDE_CODE gives the package
     * context a class loader able to load that package's classes, and CONTEXT_IGNORE_SECURITY lets
     * the context be created without the usual security restrictions. Any failure is printed and
     * leaves the later fields null; a null mContext ends in the NullPointerException branch.
     */
    private NfcUtil() {
        SystemUtil.releaseReflectionLimit();
        try {
            SystemUtil.requireServiceApk();
            //  获取上下文
            pkgContext = mContext.createPackageContext("com.common.service",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            // The class must come from pkgContext's loader, since the app's own loader does not
            // see the service package's code.
            clazz = pkgContext.getClassLoader().loadClass("com.telpo.nfc.NfcUtil");
            // newInstance needs an accessible no-argument constructor on the loaded class;
            // otherwise owner stays null.
            owner = clazz.newInstance();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * mContext is assigned before StateHolder is touched, so the constructor sees it on the very
     * first call. Later calls overwrite mContext but return the instance already built, without
     * reloading. Class-level locking keeps two first calls from racing on mContext.
     */
    public static final synchronized NfcUtil getInstance(Context context){
        mContext = context;
        return StateHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so runs the constructor, lazily and only
     * once.
     */
    private static class StateHolder {
        private final static NfcUtil INSTANCE = new NfcUtil();
    }

    /**
     * Static, yet still depends on clazz and owner set by the constructor; called before
     * getInstance it only prints NoClassObjectsException. Static synchronized methods lock
     * NfcUtil.class while instance methods lock the singleton, so the two groups do not exclude
     * each other.
     */
    public synchronized static void setLogShow(boolean isShow) {
        Method method;
        try {
            // Boolean.TYPE selects a primitive boolean parameter, so a remote setLogShow(Boolean)
            // would not match and would end in NoSuchMethodException.
            method = clazz.getMethod("setLogShow", Boolean.TYPE);
            method.invoke(owner, isShow);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * Forwards to the remote no-argument overload; errors are only printed, so the caller gets no
     * sign that it failed.
     */
    public synchronized void initSerial() {
        Method method;
        try {
            method = clazz.getMethod("initSerial");
            method.invoke(owner);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    public synchronized void initSerial(String serialName, int baudRate) {
        Method method;
        try {
            // int.class matches only a primitive int parameter; invoke unboxes baudRate when
            // passing it.
            method = clazz.getMethod("initSerial", String.class, int.class);
            method.invoke(owner, serialName, baudRate);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * Forwards to the remote destroySerial; failures are printed and not reported to the caller.
     */
    public synchronized void destroySerial() {
        Method method;
        try {
            method = clazz.getMethod("destroySerial");
            method.invoke(owner);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * invoke returns the remote int boxed as Integer. Any caught failure gives -1; a null result
     * fails when unboxed, goes to the NullPointerException branch and also yields -1.
     */
    public synchronized int checkVersion() {
        Method method;
        try {
            method = clazz.getMethod("checkVersion");
            return (Integer) method.invoke(owner);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the remote byte array as it is; null means either a caught failure or a null remote
     * result.
     */
    public synchronized byte[]  selectCardSuperSim() {
        Method method;
        try {
            method = clazz.getMethod("selectCardSuperSim");
            return (byte[]) method.invoke(owner);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * send_buf and len reach the remote sendAPDU unchanged; no check here that len fits send_buf.
     */
    public synchronized byte[] sendAPDU(byte[] send_buf, int len) {
        Method method;
        try {
            method = clazz.getMethod("sendAPDU", byte[].class,int.class);
            return (byte[]) method.invoke(owner,send_buf,len);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * The remote result belongs to the service package's class loader and cannot be cast to the
     * local SelectCardReturn, so its fields are read through getters looked up on the class loaded
     * from pkgContext and copied into a new local object.
     */
    public synchronized SelectCardReturn selectCard() {
        Method selectCard;
        Method getCardType;
        Method getCardNum;
        Object obj;
        SelectCardReturn ret;
        Class returnClass;
        try {
            ret = new SelectCardReturn();
            selectCard = clazz.getMethod("selectCard");
            selectCard.setAccessible(true);
            obj = selectCard.invoke(owner);
            returnClass = pkgContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            getCardType = returnClass.getMethod("getCardType");
            getCardNum = returnClass.getMethod("getCardNum");
            getCardNum.setAccessible(true);
            // The card type crosses loaders by name: String.valueOf gives the remote value's
            // toString, so a value printing as X becomes CardTypeEnum.X. A null type becomes the
            // string "null", which valueOf rejects.
            ret.setCardType(CardTypeEnum.valueOf(String.valueOf(getCardType.invoke(obj))));
            ret.setCardNum((byte[])getCardNum.invoke(obj));
            return ret;
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same cross-loader copy as selectCard, for the remote selectCardUID. There is no catch for
     * Exception here, so other runtime errors, such as a ClassCastException from the byte array
     * cast, reach the caller.
     */
    public synchronized SelectCardReturn selectCardUID() {
        Method selectCardUID;
        Method getCardType;
        Method getCardNum;
        Object obj;
        SelectCardReturn ret;
        Class returnClass;
        try {
            ret = new SelectCardReturn();
            selectCardUID = clazz.getMethod("selectCardUID");
            selectCardUID.setAccessible(true);
            obj = selectCardUID.invoke(owner);
            returnClass = pkgContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            getCardType = returnClass.getMethod("getCardType");
            getCardNum = returnClass.getMethod("getCardNum");
            getCardNum.setAccessible(true);
            // An unknown card type name ends in the IllegalArgumentException branch, and null.
            ret.setCardType(CardTypeEnum.valueOf(String.valueOf(getCardType.invoke(obj))));
            ret.setCardNum((byte[])getCardNum.invoke(obj));
            return ret;
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the remote result unboxed; a null Boolean fails when unboxed, ends in the
     * NullPointerException branch and returns false. The rethrown WrongParamException is a new
     * local instance with no message or cause from the remote one.
     */
    public synchronized boolean M1_AUTHENTICATE(int Sector,int KEY_TYPE,byte[] key) throws com.common.apiutil.nfc.exception.WrongParamException{
        Method method;
        try {
            method = clazz.getMethod("M1_AUTHENTICATE", int.class, int.class ,byte[].class);
            return (Boolean) method.invoke(owner, Sector, KEY_TYPE, key);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            // Exceptions thrown inside the call come from another class loader, so they are
            // matched by class name in toString() rather than by type. Any other target exception
            // is printed and false is returned.
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }

        return false;
    }

    /**
     * Same mapping as M1_AUTHENTICATE, except that a target exception whose text lacks
     * WrongParamException is not printed and the method just returns false.
     */
    public synchronized boolean M1_WRITE_BLOCK(int BlockIndex,byte[] blockData) throws com.common.apiutil.nfc.exception.WrongParamException{
        Method method;
        try {
            method = clazz.getMethod("M1_WRITE_BLOCK", int.class, byte[].class);
            return (Boolean) method.invoke(owner, BlockIndex, blockData);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Returns the block bytes; any failure other than WrongParamException yields null.
     */
    public synchronized byte[] M1_READ_BLOCK(int BlockIndex) throws com.common.apiutil.nfc.exception.WrongParamException {
        Method method;
        try {
            method = clazz.getMethod("M1_READ_BLOCK", int.class);
            return (byte[]) method.invoke(owner, BlockIndex);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * money is passed unchanged as the initial wallet value; a WrongParamException is rethrown,
     * any other failure gives false.
     */
    public synchronized boolean M1_INIT_WALLET(int BlockIndex, int money) throws com.common.apiutil.nfc.exception.WrongParamException{
        Method method;
        try {
            method = clazz.getMethod("M1_INIT_WALLET", int.class, int.class);
            return (Boolean) method.invoke(owner, BlockIndex, money);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }

        return false;
    }

    /**
     * Returns a boxed Long so that null can stand for failure; callers that unbox it directly get
     * a NullPointerException. Target exceptions go through throwException, which can raise any of
     * the three declared exceptions.
     */
    public synchronized Long M1_READ_WALLET(int BlockIndex) throws com.common.apiutil.nfc.exception.WrongParamException, com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException, com.common.apiutil.nfc.exception.NotInitWalletException{
        Method method;
        try {
            method = clazz.getMethod("M1_READ_WALLET", int.class);
            return (Long) method.invoke(owner, BlockIndex);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            // When throwException only prints, control leaves the catch and the method returns
            // null.
            throwException(e);

        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * incDec is passed through unchanged; its meaning is decided by the remote M1_WRITE_WALLET.
     */
    public synchronized boolean M1_WRITE_WALLET(int DBIndex, int money, int incDec) throws com.common.apiutil.nfc.exception.WrongParamException {
        Method method;
        try {
            method = clazz.getMethod("M1_WRITE_WALLET", int.class, int.class, int.class);
            return (Boolean) method.invoke(owner, DBIndex, money, incDec);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Forwards the block index to the remote M1_TRANSFER; failures other than WrongParamException
     * give false.
     */
    public synchronized boolean M1_TRANSFER(int BlockIndex) throws com.common.apiutil.nfc.exception.WrongParamException {
        Method method;
        try {
            method = clazz.getMethod("M1_TRANSFER", int.class);
            return (Boolean) method.invoke(owner, BlockIndex);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Forwards the block index to the remote M1_RESTORE; failures other than WrongParamException
     * give false.
     */
    public synchronized boolean M1_RESTORE(int BlockIndex) throws com.common.apiutil.nfc.exception.WrongParamException {
        Method method;
        try {
            method = clazz.getMethod("M1_RESTORE", int.class);
            return (Boolean) method.invoke(owner, BlockIndex);
        }  catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new com.common.apiutil.nfc.exception.WrongParamException();
            }
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Declares no checked exception: every remote failure, a WrongParamException included, is
     * printed and becomes false.
     */
    public synchronized boolean M1_CLOSE_CARD(){
        Method method;
        try {
            method = clazz.getMethod("M1_CLOSE_CARD");
            return (Boolean) method.invoke(owner);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }


    /**
     * Static helper that still runs through the loaded instance, so it needs getInstance first;
     * any failure gives null.
     */
    public synchronized static byte[] toBytes(String hexString) {
        Method method;
        try {
            method = clazz.getMethod("toBytes", String.class);
            return (byte[]) method.invoke(owner, hexString);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Static helper routed through owner like toBytes; a failed lookup or call returns null.
     */
    public synchronized static String toHexString(byte[] data) {
        Method method;
        try {
            method = clazz.getMethod("toHexString", byte[].class);
            return (String) method.invoke(owner, data);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Both arrays go to the remote merge unchanged; any failure returns null.
     */
    public synchronized static byte[] merge(byte[] byte_1, byte[] byte_2) {
        Method method;
        try {
            method = clazz.getMethod("merge", byte[].class, byte[].class);
            return (byte[]) method.invoke(owner, byte_1, byte_2);
        } catch  (IllegalAccessException e) {
            e.printStackTrace();
        } catch  (InvocationTargetException e) {
            e.printStackTrace();
        } catch  (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }



    /**
     * Maps a remote exception onto a local checked one by testing its toString for each class name
     * in turn, so the first match wins: WrongParamException, then ReadWalletMoneyWrongException,
     * then NotInitWalletException. Any other exception only prints a new CommonException, whose
     * trace shows this method rather than the remote cause, and the method returns normally.
     */
    private void throwException(InvocationTargetException e) throws com.common.apiutil.nfc.exception.WrongParamException, com.common.apiutil.nfc.exception.NotInitWalletException, com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException {
        if (e.getTargetException().toString().contains("WrongParamException")) {
            throw new com.common.apiutil.nfc.exception.WrongParamException();
        } else if (e.getTargetException().toString().contains("ReadWalletMoneyWrongException")) {
            throw new com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException();
        } else if (e.getTargetException().toString().contains("NotInitWalletException")) {
            throw new com.common.apiutil.nfc.exception.NotInitWalletException();
        } else {
            new CommonException().printStackTrace();
        }
    }
}
