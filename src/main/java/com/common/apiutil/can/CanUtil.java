/*
 * Exposes a CAN bus interface (open, close, status, bit rate, frame sending and a receive
 * listener) by forwarding each call through reflection to a backing object chosen once in the
 * constructor. When the service package is installed, that object is an instance created from the
 * package's own code; otherwise it is whatever the system returns for the CanService name, called
 * through the manager class. Every public method reads the shared clazz/owner pair under the
 * instance lock. Failures are printed and turned into return codes, except in canRecv, which
 * returns nothing and only prints them.
 */
package com.common.apiutil.can;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CanUtil {
    /**
     * Values for canSend's type argument: 0 for a data frame, 1 for a remote frame.
     */
    public final static int DATA_FRAME_TYPE = 0;
    public final static int REMOTE_FRAME_TYPE = 1;

    /**
     * Values for canSend's format argument: 0 for a standard identifier, 1 for an extended one.
     */
    public final static int STANDARD_FRAME_FORMAT = 0;
    public final static int EXTEND_FRAME_FORMAT = 1;

    private static String TAG="CanUtil";

    /**
     *  标识CanUtil 反射创建的对象
     */
    private Class clazz;
    /**
     * Receiver of every reflective call. If clazz or owner stayed null after construction, the
     * call throws NullPointerException, which each method catches and reports as a
     * NoClassObjectsException trace.
     */
    private Object owner;
    /**
     * Package context of the service package, set only on the service-package path; canRecv uses
     * its class loader to find the listener interface.
     */
    private Context mContext;

    public CanUtil(Context context) {
        // Called before any reflective lookup in this class.
        SystemUtil.releaseReflectionLimit();
        try {
            if (SystemUtil.isInstallServiceApk()) {
                // CONTEXT_INCLUDE_CODE lets this context's class loader load the package's
                // classes, and the class is then built with its no-argument constructor.
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                clazz = mContext.getClassLoader().loadClass("com.common.sdk.can.CanUtil");
                owner = clazz.newInstance();
            } else {
                // Without the service package, the manager class is resolved from this process's
                // class path, and the receiver is the object the system returns for the CanService
                // name.
                clazz = Class.forName("com.common.sdk.can.CanServiceManager");
                owner = context.getSystemService("CanService");
            }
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
     * 关闭can接口
     *
     * @return 0成功，-1失败
     */
    public int close() {
        synchronized (this) {
            try {
                // The method is looked up again on every call. A null parameter-type array means a
                // no-argument method, and a null argument array means no arguments.
                Method method = clazz.getMethod("close", null);
                // The cast unboxes the returned Integer, so a null return throws
                // NullPointerException, which is caught below and leads to -1.
                return (int) method.invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // A missing method returns Integer.valueOf("0000F007", 16), which is 0xF007 or
                // 61447, kept apart from the -1 used for the other failures.
                return Integer.valueOf("0000F007", 16);
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            // Reached after an IllegalAccessException, an InvocationTargetException (including any
            // exception thrown by the backing method) or a NullPointerException.
            return -1;
        }
    }

    /**
     * 打开can接口
     *
     * @param baudRate 波特率
     * @return 0成功，-1失败
     */
    public int open(int baudRate) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("open", int.class);
                // baudRate is passed on as is; this class checks no range.
                return (int) method.invoke(owner, baudRate);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return Integer.valueOf("0000F007", 16);
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 查询can接口是否打开
     *
     * @return 0未打开，1已打开
     */
    public int getStatus() {
        synchronized (this) {
            try {
                // Same lookup and error mapping as close. Since the doc uses 0 for closed and 1
                // for open, -1 and 0xF007 are failure codes, not states.
                Method method = clazz.getMethod("getStatus", null);
                return (int) method.invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return Integer.valueOf("0000F007", 16);
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 设置比特率
     *
     * @param boundRate 波特率
     * @return 0设置成功，-1失败
     */
    public int setBitRate(int boundRate) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("setBitRate", int.class);
                return (int) method.invoke(owner, boundRate);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return Integer.valueOf("0000F007", 16);
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 发送can帧
     *
     * @param format  帧格式 标准帧:0x00 扩展帧:0x01
     * @param type    帧类型 数据帧：0x00 远程帧：0x01
     * @param canid   传入数据为16进制字符串（不带0x）
     * @param pbuf    帧数据
     * @return 0成功，-1失败
     */
    public int canSend(int format, int type, String canid, byte[] pbuf) {
        synchronized (this) {
            try {
                // The signature must match exactly: two ints, a String and a byte array. canid is
                // a hex string without a 0x prefix, and format and type take the constants
                // declared above.
                Method method = clazz.getMethod("canSend", int.class, int.class, String.class, byte[].class);
                // pbuf is handed over unchanged, so no length check happens on this side.
                return (int) method.invoke(owner, format, type, canid, pbuf);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return Integer.valueOf("0000F007", 16);
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }
    }

    /**
     * can接口数据监听
     *
     * @param listener 数据接收接口
     */
    public void canRecv(CanOperationListener listener) {
        synchronized (this) {
            try {
                // Repeats the constructor's check to pick the registration path, so it relies on
                // the answer being the same as when clazz and owner were set up.
                if (SystemUtil.isInstallServiceApk()) {
                    // The parameter type is the package class loader's CanOperationListener, which
                    // is a different Class from this library's interface of the same name, so the
                    // caller's listener can't be passed to it directly.
                    Method method = clazz.getMethod("canRecv", mContext.getClassLoader().loadClass("com.common.sdk.can.CanOperationListener"));
                    CanOperationListenerHandler handler = new CanOperationListenerHandler(mContext, listener);
                    Class<?>[] classes = {mContext.getClassLoader().loadClass("com.common.sdk.can.CanOperationListener")};
                    // The proxy implements the package-side interface and sends each of its calls
                    // to the handler, which holds the caller's listener and the package context.
                    Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), classes, handler);
                    method.invoke(owner, proxy);
                } else {
                    // On the system-service path, the caller's listener is registered through
                    // addListener, using this library's own interface type.
                    Method method = clazz.getMethod("addListener", CanOperationListener.class);
                    method.invoke(owner, listener);
                }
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
        }
    }

    /**
     * Throws a WrongParamException with the original message when the wrapped exception's text
     * contains WrongParamException; for any other target exception it returns without throwing.
     */
    private static void throwException(InvocationTargetException e) throws CommonException {
        String exceptionName = e.getTargetException().toString();
        if (exceptionName.contains("WrongParamException")) {
            throw new WrongParamException(e.getTargetException().getMessage());
        }
    }
}
