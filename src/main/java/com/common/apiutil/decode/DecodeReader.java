/*
 * Provides a decode reader with two backends, chosen by whether the service package is installed.
 * One is an object created by reflection from that package's code; the other is a local
 * HardReader2Dept. The constructor sets up the reflective pair and creates HardReader2Dept only
 * when the package is absent, and each public method repeats the same check to pick its backend.
 * All public methods are synchronized; open and close return -1 after printing any failure, and
 * cmdConfig always returns a fixed code.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;
import com.common.callback.IDecodeReaderListenerHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DecodeReader {

    /**
     * 标识DecodeReader 反射创建的对象
     */
    private Class clazz;
    /**
     * Instance of the package's reader class. It stays null if construction failed, which later
     * surfaces as a caught NullPointerException.
     */
    private Object owner;
    /**
     * Local backend, non-null only when the service package was not installed at construction
     * time.
     */
    private HardReader2Dept mReader2Dept;
    /**
     * Package context whose class loader supplies both the reader class and the listener
     * interface.
     */
    private Context mContext;

    public DecodeReader(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            SystemUtil.requireServiceApk();
            mContext = context.createPackageContext("com.common.service", Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            clazz = mContext.getClassLoader().loadClass("com.common.service.decode.DecodeReader");
            // getDeclaredConstructors also returns non-public constructors. If the array is empty,
            // constructor stays null and newInstance throws NullPointerException, which is caught
            // below.
            Constructor[] constructors = clazz.getDeclaredConstructors();
            Constructor constructor = null;
            // pick the constructor taking a single argument (the Context)
            for (int i = 0; i < constructors.length; i++) {
                constructor = constructors[i];
                if (constructor.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            // The caller's context, not the package context, is passed to the package-side
            // constructor.
            owner = constructor.newInstance(context);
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
        // Runs whether or not the reflective setup above succeeded.
        if (!SystemUtil.isInstallServiceApk()) {
            mReader2Dept = new HardReader2Dept(context);
        }
    }

    /**
     * 设置解码回调
     *
     * @param listener 解码回调接口
     */
    public synchronized void setDecodeReaderListener(IDecodeReaderListener listener) {
        if (SystemUtil.isInstallServiceApk()) {
            try {
                // The listener type is loaded from the package's class loader, so the caller's
                // listener is wrapped in a proxy of that interface backed by
                // IDecodeReaderListenerHandler rather than passed directly.
                Method method = clazz.getMethod("setDecodeReaderListener", mContext.getClassLoader().loadClass("com.common.callback.IDecodeReaderListener"));
                IDecodeReaderListenerHandler handler = new IDecodeReaderListenerHandler(listener);
                Class<?>[] classes = {mContext.getClassLoader().loadClass("com.common.callback.IDecodeReaderListener")};
                Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), classes, handler);
                method.invoke(owner, proxy);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // On the local path the listener goes to HardReader2Dept, and a CommonException is
                // only printed.
                mReader2Dept.addHardReaderListener(listener);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开解码
     *
     * @param port    预留参数
     * @return @see CodeMessage#SUCCESS @see CodeMessage#FAILURE
     */
    public synchronized int open(int port) {
        if (SystemUtil.isInstallServiceApk()) {
            try {
                // port is forwarded unchanged; the doc marks it as reserved.
                Method method = clazz.getMethod("open", int.class);
                return (int) method.invoke(owner, port);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            // -1 follows any caught reflective failure, the same value the local path returns on a
            // CommonException.
            return -1;
        } else {
            try {
                return mReader2Dept.open(port);
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 关闭解码
     * @return @see #open(int)
     */
    public synchronized int close() {
        if (SystemUtil.isInstallServiceApk()) {
            try {
                Method method = clazz.getMethod("close");
                return (int) method.invoke(owner);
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
        } else {
            try {
                return mReader2Dept.close();
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 命令配置，当前不支持
     *
     * @param cmd 命令
     * @return 固定返回0xF007
     */
    public synchronized int cmdConfig(byte[] cmd) {
        // Ignores cmd and touches neither backend; 0xF007 is 61447.
        return 0xF007;
    }
}
