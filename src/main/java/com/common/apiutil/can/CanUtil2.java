/*
 * Drives CAN devices, addressed by an id plus a command, through the CanService system service by
 * calling the manager class's methods via reflection. Unlike CanUtil, it keeps no resolved class
 * or service object: every method looks both up again, so the context is the only state. All
 * methods are synchronized on the instance. The int methods return 0xF007 when the class or method
 * is absent and 0xF008 for any other failure, while read returns null for every failure.
 */
package com.common.apiutil.can;

import android.content.Context;

import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;

public class CanUtil2 {

    /**
     * Used only to fetch the service named by SERVICE_NAME on each call.
     */
    private final Context mContext;
    /**
     * SERVICE_NAME and CLASS_NAME must belong together, because the object returned for the
     * service name is the receiver of methods looked up on the class.
     */
    private static final String SERVICE_NAME = "CanService";
    private static final String CLASS_NAME = "com.common.sdk.can.CanServiceManager";

    /**
     * 标准帧
     */
    public static final int CAN_ID_STANDARD = 0;
    /**
     * 扩展帧
     */
    public static final int CAN_ID_EXTENDED = 4;

    /**
     * 数据帧
     */
    public static final int CAN_RTR_DATA = 0;
    /**
     * 远程帧
     */
    public static final int CAN_RTR_REMOTE = 2;

    /**
     * Stores the context and calls releaseReflectionLimit; no lookup happens here, so a missing
     * service only shows up on the first method call.
     */
    public CanUtil2(Context context) {
        mContext = context;
        SystemUtil.releaseReflectionLimit();
    }

    /**
     * 初始化can设备
     *
     * @param id        can设备id
     * @param cmd       命令
     * @param baudRate  波特率
     * @param canID     standard frame ID    0x00
     *                  extended frame ID    0x04
     * @param canIdMode 00  data frame
     *                  02  remote frame
     * @return 0--成功
     */
    public synchronized int configMode(int id, int cmd, int baudRate, int canID, int canIdMode) {

        try {
            // Resolved from this process's class path; a ClassNotFoundException gives 0xF007.
            Class<?> clazz = Class.forName(CLASS_NAME);
            // getSystemService returns null for an unknown name, and invoking an instance method
            // on null throws NullPointerException, which ends in 0xF008.
            Object obj = mContext.getSystemService(SERVICE_NAME);
            // The parameter types must match the target exactly. canID takes CAN_ID_STANDARD (0)
            // or CAN_ID_EXTENDED (4), and canIdMode takes CAN_RTR_DATA (0) or CAN_RTR_REMOTE (2);
            // the ints are boxed into the Object array.
            Integer result = (Integer) clazz.getMethod("configMode", new Class[]{int.class, int.class, int.class, int.class, int.class})
                    .invoke(obj, new Object[]{id, cmd, baudRate, canID, canIdMode});
            // A null result, which is also what invoke gives for a void method, skips this and
            // falls through to 0xF008.
            if (result != null) {
                return result.intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // A missing class and a missing method both return 0xF007, so on a device without the
            // manager class configMode returns 61447.
            return 0xF007;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0xF007;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after access errors, argument mismatches, a null service, an exception thrown by
        // the target, or a null result.
        return 0xF008;
    }

    /**
     * can设备过滤
     *
     * @param id          can设备id
     * @param cmd         命令
     * @param canid       扩展帧  过滤id
     * @param canMask     扩展帧  验证码
     * @param stdcanid    标准帧  过滤id
     * @param stdcanMask  标准帧  验证码
     * @param enableLimit 过滤开关
     * @param width       过滤方式
     * @return 0--成功
     */
    public synchronized int configFilter(int id, int cmd, int canid, int canMask,
                                         int stdcanid, int stdcanMask, int enableLimit, int width) {

        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Object obj = mContext.getSystemService(SERVICE_NAME);
            // Eight int parameters in the documented order: extended id and mask, standard id and
            // mask, the filter switch, and the filter width.
            Integer result = (Integer) clazz.getMethod("configFilter", new Class[]{int.class, int.class, int.class, int.class,
                    int.class, int.class, int.class, int.class})
                    .invoke(obj, new Object[]{id, cmd, canid, canMask, stdcanid, stdcanMask, enableLimit, width});
            if (result != null) {
                return result.intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return 0xF007;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0xF007;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0xF008;
    }

    /**
     * can设备发送can帧
     *
     * @param id       can设备id
     * @param cmd      命令
     * @param canID    standard frame     00
     *                 extended frame     04
     * @param data     当前帧  数据
     * @param dataLen  数据长度
     * @return 0--成功
     */
    public synchronized int write(int id, int cmd, int canID, byte[] data, int dataLen) {

        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Object obj = mContext.getSystemService(SERVICE_NAME);
            // dataLen is sent separately from data, and nothing here compares it with data.length.
            Integer result = (Integer) clazz.getMethod("write", new Class[]{int.class, int.class, int.class, byte[].class, int.class})
                    .invoke(obj, new Object[]{id, cmd, canID, data, dataLen});
            if (result != null) {
                return result.intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return 0xF007;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0xF007;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0xF008;
    }

    /**
     * can设备读取can帧
     *
     * @param id      can设备id
     * @param cmd     命令
     * @return 帧数据，null--当前无帧信息
     */
    public synchronized byte[] read(int id, int cmd) {

        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Object obj = mContext.getSystemService(SERVICE_NAME);
            // The cast lets null through, so a null from the target (per the doc, no frame
            // pending) reaches the caller unchanged.
            return (byte[]) clazz.getMethod("read", new Class[]{int.class, int.class})
                    .invoke(obj, new Object[]{id, cmd});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Unlike the int methods, a missing class or method can't be told apart from an empty
            // read, since both give null.
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

}
