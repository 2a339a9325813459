/*
 * Wraps a reader class that lives in a separately installed service package, reaching it entirely
 * through reflection. A constructor builds a package context for the service, loads the target
 * class from that context's class loader and stores the class and one instance of it in static
 * fields. Every later call looks up the method of the same name on that class and invokes it on
 * the stored instance, so constructing an object must come before any other call. Failures are
 * mostly printed and turned into default results rather than thrown.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;
import com.common.callback.IDecodeReaderListenerHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HardReader {
    /**
     * All three fields are static, so every HardReader instance and the static power methods share
     * whichever class and instance the most recent constructor stored.
     */
    private static Context mContext;
    private static Class clazz;
    private static Object owner;

    public HardReader(Context context, Handler handler) {
        SystemUtil.releaseReflectionLimit();
        try {
            SystemUtil.requireServiceApk();
            // CONTEXT_INCLUDE_CODE lets the returned context's class loader load the service
            // package's classes, and CONTEXT_IGNORE_SECURITY allows this regardless of whether the
            // two packages share a signature.
            mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            clazz = mContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReader");
            Constructor[] construct = clazz.getDeclaredConstructors();
            Constructor con = null;
            // Picks the first declared constructor with exactly one parameter; if none matches,
            // con is left as the last one examined, and if the array is empty it stays null and
            // newInstance below throws the NullPointerException caught further down.
            for (int i = 0; i < construct.length; i++) {
                con = construct[i];
                if(con.getGenericParameterTypes().length==1) break;
            }
            // The Handler is passed as the single constructor argument; any failure here leaves
            // owner at its previous value, or null on first use.
            owner = con.newInstance(handler);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public HardReader(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            SystemUtil.requireServiceApk();
            mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            clazz = mContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReader");

            // Uses the target class's no-argument constructor, so this path only works if the
            // loaded class declares one that is accessible.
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
     * Only an exception thrown by the remote open itself (wrapped in InvocationTargetException)
     * reaches the caller as CommonException; a missing method or a null class from a failed
     * constructor is only printed.
     */
    public void open(int readerid) throws CommonException {
        try {
            Method method = clazz.getMethod("open", new Class[]{int.class});
            method.invoke(owner, new Object[]{readerid});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }

    }

    /**
     * Close the reader
     */
    public void close() throws CommonException {
        try {
            Method method = clazz.getMethod("close", new Class[]{});
            method.invoke(owner, new Object[]{});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }

    }

    /**
     * Returns the remote method's int result as is; -1 is returned for every failure, including an
     * exception inside the remote get.
     */
    public int get(byte[] buffer) {
        try {
            Method method = clazz.getMethod("get", new Class[]{byte[].class});
            // A null return from the remote method would fail on unboxing and land in the
            // NullPointerException branch, giving -1.
            return (Integer) method.invoke(owner, new Object[]{buffer});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Power on the reader
     */
    public static boolean powerOn() {
        try {
            // Being static, this can run before any constructor; clazz is then null, getMethod
            // throws NullPointerException and the method returns false.
            Method method = clazz.getMethod("powerOn", new Class[]{});
            return (Boolean) method.invoke(owner, new Object[]{});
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

    /**
     * Power off the reader
     */
    public static boolean powerOff() {
        try {
            Method method = clazz.getMethod("powerOff", new Class[]{});
            return (Boolean) method.invoke(owner, new Object[]{});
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

    public void setHardReaderListener(final IDecodeReaderListener listener) {
        try {
            // The listener interface must come from the service package's class loader, because
            // the remote setHardReaderListener only accepts that exact type.
            Class listenerClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReaderListener");
            Method method = clazz.getMethod("setHardReaderListener", new Class[]{listenerClass});
            IDecodeReaderListenerHandler handler = new IDecodeReaderListenerHandler(listener);
            // The dynamic proxy implements the loaded interface, and every call the service makes
            // on it is routed to the IDecodeReaderListenerHandler built from the caller's
            // listener.
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(),new Class[]{listenerClass},handler);
            method.invoke(owner, new Object[]{proxy});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            // A missing listener interface is only printed, so the listener is silently not
            // registered.
            e.printStackTrace();
        }
    }
}
