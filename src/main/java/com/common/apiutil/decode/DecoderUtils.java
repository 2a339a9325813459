/*
 * Wraps an image decoder class loaded from the service package: the constructor loads it through
 * the package context and creates an instance, and each method calls one of its methods by
 * reflection. decode turns the returned object into a DecoderResult by calling four getters on a
 * result class loaded by the same class loader. open, getFeature and generateLicense pass the
 * static mContext, which only getInstance assigns, so getInstance must have been called before
 * them. Exceptions thrown inside the target become CommonException; other reflective failures are
 * printed and give -1, an empty string or null.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DecoderUtils {

    private static final String TAG = "DecoderUtils";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DecoderUtils mInstance;
    /**
     * The caller's context, overwritten by every getInstance call and passed to the target methods
     * that take a Context.
     */
    private static Context mContext;
    /**
     * Static, so each construction replaces the package context used by all instances.
     */
    private static Context mClazzContext;
    private Class clazz;
    private Object owner;

    public DecoderUtils(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            SystemUtil.requireServiceApk();
            mClazzContext = context.createPackageContext("com.common.service", Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            clazz = mClazzContext.getClassLoader().loadClass("com.hd.decoder.Decoder_jni");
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
     * Stores the context before the null check, so later calls update mContext even though the
     * existing instance is returned.
     */
    public static DecoderUtils getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new DecoderUtils(mContext);
        }
        return mInstance;
    }

    /**
     * decode image data,dll will find QR codes  in the image you give
     *
     * @param imgData image raw data
     * @param width   image width
     * @param heigh   image height
     * @return DecoderResult
     */
    public DecoderResult decode(byte[] imgData, int width, int heigh) throws CommonException {
        try {
            Method method = clazz.getMethod("decoder_iDecode", byte[].class, int.class, int.class);
            method.setAccessible(true);
            // The result belongs to the package's class loader, so it is read through getters
            // found on the class loaded from there instead of being cast.
            Object obj = method.invoke(owner, imgData, width, heigh);
            Class<?> resultClass = mClazzContext.getClassLoader().loadClass("com.hd.decoder.Result");
            Method getretvalMethod = resultClass.getMethod("getRetVal");
            Method getkindMethod = resultClass.getMethod("getCodeType");
            Method getdataMethod = resultClass.getMethod("getData");
            Method getlengthMethod = resultClass.getMethod("getLength");
            // The int casts unbox the getter results, so a null from any of them throws
            // NullPointerException, which is caught and leads to a null return.
            byte[] data = (byte[]) getdataMethod.invoke(obj);
            int kind = (int) getkindMethod.invoke(obj);
            int len = (int) getlengthMethod.invoke(obj);
            int retval = (int) getretvalMethod.invoke(obj);
            return new DecoderResult(data, kind, len, retval);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // An exception thrown by the decoder itself becomes a plain CommonException, without
            // its cause attached.
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached after access, lookup, class-loading or null failures, so callers must handle a
        // null result as well as CommonException.
        return null;
    }

    public int getFeature(String str_key) throws CommonException {
        // Stays -1 when the lookup or call fails without an exception from the target.
        int feature = -1;
        try {
            Method method = clazz.getMethod("get_feature", Context.class, String.class);
            feature = (int) method.invoke(owner, mContext, str_key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return feature;
    }

    public int generateLicense(String serialnumber, String macaddress, int validdays,
                               String privatekey, String filepathAndName) throws CommonException {
        int result = -1;
        try {
            Method method = clazz.getMethod("generate_license", Context.class, String.class, String.class, int.class,
                    String.class, String.class);
            // The static mContext goes first, followed by the arguments in the same order as the
            // Java parameters.
            result = (int) method.invoke(owner, mContext, serialnumber, macaddress, validdays, privatekey, filepathAndName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * @param conf_file 预留参数
     */
    public int open(String conf_file) throws CommonException {
        int result = -1;
        try {
            Log.d(TAG, "PackageCodePath=" + mClazzContext.getPackageCodePath());
            Log.d(TAG, "CacheDir=" + mClazzContext.getCacheDir());
            Log.d(TAG, "FilesDir=" + mClazzContext.getFilesDir());
            Log.d(TAG, "PackageResourcePath=" + mClazzContext.getPackageResourcePath());
            // The library path given to the native open is derived from the package's install
            // path.
            String dllsearchfile = get_Arm64lib_path();
            Method method = clazz.getMethod("decoder_iOpen", Context.class, String.class, String.class);
            // conf_file is passed as is; the doc calls it reserved.
            result = (int) method.invoke(owner, mContext, dllsearchfile, conf_file);
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public int close(int handle) throws CommonException {
        int result = -1;
        try {
            Method method = clazz.getMethod("decoder_iClose", int.class);
            result = (int) method.invoke(owner, handle);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前版本
     */
    public String getDecoderVer() throws CommonException {
        // An empty string is returned when the lookup or access fails.
        String result = "";
        try {
            Method method = clazz.getMethod("decoder_iGetDecoderVer");
            result = (String) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * Builds the path of a fixed native library in the arm64 lib folder next to the package's APK.
     * Cutting off the length of "base.apk" (8 characters) requires the code path to end with that
     * file name, so /data/app/pkg/base.apk becomes /data/app/pkg/ and then
     * /data/app/pkg/lib/arm64/libHDSD.so.
     */
    private String get_Arm64lib_path() {
        String packageCodePath = mClazzContext.getPackageCodePath();
        Log.d(TAG, "PackageCodePath=" + packageCodePath);
        String codeDir = packageCodePath.substring(0, packageCodePath.length() - "base.apk".length());
        Log.d(TAG, "codeDir=" + codeDir);
        String libPath = codeDir + "lib/arm64/libHDSD.so";
        Log.d(TAG, "libPath=" + libPath);
        return libPath;
    }

}
