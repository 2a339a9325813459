/*
 * Wraps a card-reader implementation that lives in another installed package. Each constructor
 * gets that package's class loader through createPackageContext, finds a delegate class by name,
 * builds one instance through the constructor with the wanted parameter count, and stores the
 * class and instance in static fields. Every public method other than decodeIdCardBaseInfo looks
 * up the same-named method on the delegate by reflection and invokes it. Failures become local
 * exceptions through throwException or default results such as null, false or -1. A constructor
 * must succeed before any call; otherwise the null statics surface as NoClassObjectsException.
 * decodeIdCardBaseInfo runs locally and turns a raw card buffer into a display-ready IdentityMsg,
 * using the nation table and the character-class helpers at the bottom.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.TimeoutException;
import com.common.apiutil.util.SystemUtil;
import com.common.entity.IdentityMsg;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由于反射方式使用，无法查看对应的文档注释，因此请参考com.telpo.tps550.api.idcard.IdCard 的文档注释
 */
public class IdCard {
    /**
     * Set only by decodeIdCardBaseInfo from the three two-byte header words of the last buffer it
     * accepted. For example, header bytes 0x04 0x00 give 1024.
     */
    private static int contentLength;
    private static int imageDatalength;
    private static int fplength;
    /**
     * Reader type codes, passed unchanged to the delegate by the two-argument constructor and by
     * open(int).
     */
    public static final int IDREADER_TYPE_UART = 0;
    public static final int IDREADER_TYPE_USB = 1;
    public static final int READER_VID_BIG = 1024;
    public static final int READER_PID_BIG = 50010;
    public static final int READER_VID_SMALL = 1155;
    public static final int READER_PID_SMALL = 22352;
    public static final int READER_VID_WINDOWS = 10473;
    public static final int READER_PID_WINDOWS = 650;
    /**
     * Same array reference as the last buffer decodeIdCardBaseInfo accepted; it is stored before
     * any parsing starts.
     */
    public static byte[] idcardData;
    /**
     * Indexed by the two-digit nation code minus one, so code 01 maps to index 0. The table has
     * 100 entries, and codes with no name have empty slots. decodeIdCardBaseInfo sends code 0 and
     * code 99 to 其他 without a lookup.
     */
    private static String[] nation_list = new String[]{"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依",
            "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲",
            "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌",
            "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯",
            "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴",
            "基诺", "", "", "穿青人", "\ue26f家人",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "其他", "外国血统", "", ""};
    /**
     * Both fields are static, so every IdCard instance and every static method share one delegate,
     * and each successful constructor replaces it. They stay null until a constructor gets that
     * far, which makes clazz.getMethod throw the NullPointerException that the methods map to
     * NoClassObjectsException.
     */
    private static Class clazz;
    private static Object owner;


    /**
     * Builds the delegate with its two-parameter (int, Context) constructor. Failures in reaching
     * the package or class are only printed and leave the statics unchanged. An exception thrown
     * by the delegate's own constructor is converted by throwException.
     */
    public IdCard(int type, Context context) throws CommonException {
        SystemUtil.releaseReflectionLimit();
        Constructor[] constructors = null;
        try {
            SystemUtil.requireServiceApk();
            // CONTEXT_INCLUDE_CODE makes the returned context carry a class loader for the other
            // package's code; without it, loadClass below could not find the delegate.
            // CONTEXT_IGNORE_SECURITY lets that code load regardless of signature checks.
            Context pkgContext = context.createPackageContext(
                    "com.common.service", Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = pkgContext.getClassLoader();
            Class delegate = classLoader
                    .loadClass("com.common.apiutil.idcard.IdCard");
            constructors = delegate.getDeclaredConstructors();
            Constructor constructor = null;
            // Stops at the first declared constructor with two parameters; only the count is
            // compared, not the parameter types.
            for (int i = 0; i < constructors.length; i++) {
                constructor = constructors[i];
                if (constructor.getGenericParameterTypes().length == 2) {
                    break;
                }
            }
            // The arguments are boxed and passed as Object, so their runtime types must fit the
            // chosen constructor, or newInstance throws IllegalArgumentException, which none of
            // the catches below handles.
            owner = constructor.newInstance(type, context);//int、Context
            // Both statics are written only after newInstance returns, so a constructor that
            // throws leaves the previous pair in place.
            clazz = delegate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
    }

    /**
     * The Context is used only to reach the other package. Only serialPort is passed on to the
     * delegate.
     */
    public IdCard(Context context,String serialPort) {
        // Unlike the first constructor, an exception from the delegate's constructor is only
        // printed here. The caller then gets an object whose statics may still be null or left
        // over from an earlier instance.
        SystemUtil.releaseReflectionLimit();
        Constructor[] constructors = null;
        try {
            SystemUtil.requireServiceApk();
            Context pkgContext = context.createPackageContext(
                    "com.common.service", Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = pkgContext.getClassLoader();
            Class delegate = classLoader
                    .loadClass("com.common.apiutil.idcard.IdCard");
            constructors = delegate.getDeclaredConstructors();
            Constructor constructor = null;
            for (int i = 0; i < constructors.length; i++) {
                constructor = constructors[i];
                // The first one-parameter constructor must accept the String port passed below.
                if (constructor.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            owner = constructor.newInstance(serialPort);
            clazz = delegate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a differently named delegate class from the same package's class loader and builds it
     * through a one-parameter constructor that takes the Context. As in the serial-port
     * constructor, every failure is only printed.
     */
    public IdCard(Context context) {
        SystemUtil.releaseReflectionLimit();
        Constructor[] constructors = null;
        try {

            SystemUtil.requireServiceApk();
            Context pkgContext = context.createPackageContext(
                    "com.common.service", Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = pkgContext.getClassLoader();
            Class delegate = classLoader
                    .loadClass("com.telpo.tps550.api.idcard.IdCard");
            constructors = delegate.getDeclaredConstructors();
            Constructor constructor = null;
            for (int i = 0; i < constructors.length; i++) {
                constructor = constructors[i];
                if (constructor.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            owner = constructor.newInstance(context);
            clazz = delegate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断设备是不是UART串口设备？
     */
    public boolean isSerialReader() throws CommonException {
        synchronized (this) {
            try {
                // A null parameter-type array and a null argument array mean a no-argument method
                // and a no-argument call. A null Boolean result would throw NullPointerException
                // on unboxing, which the catch below reports as NoClassObjectsException.
                return (Boolean) clazz.getMethod("isSerialReader", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throwException(e);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
            // Reached after an access or lookup failure is printed, so false does not tell a
            // non-UART reader apart from a missing method.
            return false;
        }
    }

    /**
     * 打开身份证设备
     */
    public synchronized static void open() throws CommonException {
        // Static and synchronized on the IdCard class, so calls to the static open overloads run
        // one at a time. Delegate exceptions become local ones; other reflection failures are
        // printed and the method returns normally.
        try {
            clazz.getMethod("open", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    public synchronized static void open(Context context) throws CommonException {
        try {
            // The lookup uses Context.class, so the delegate must declare exactly that parameter
            // type.
            clazz.getMethod("open", Context.class).invoke(owner, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }


    /**
     * 根据读卡设备的端口号和读取模式打开设备
     * <p>
     * 此接口请参考com.telpo.tps550.api.idcard.IdCard的文档注释
     *
     * @param required_port_num 端口号
     * @param required_read_mode 读取读卡器数据的模式
     */
    public synchronized static void open(int required_port_num, int required_read_mode) throws CommonException {
        try {
            // int.class is needed rather than Integer.class, because getMethod matches declared
            // primitive parameter types exactly. invoke unboxes the boxed arguments.
            clazz.getMethod("open", int.class, int.class).invoke(owner,
                    required_port_num, required_read_mode);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }


    /**
     * 打开串口类型的读卡设备
     * <p>
     * 此接口请参考com.telpo.tps550.api.idcard.IdCard的文档注释
     *
     * @param type 设备类型
     * @param port 路径
     */
    public synchronized static void open(int type, String port) throws CommonException {
        try {
            // The (int, String) overload is told apart from open(int, Context) only by the second
            // parameter type given here.
            clazz.getMethod("open", int.class, String.class).invoke(owner,
                    type, port);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * 打开指定类型的读卡设备
     * <p>
     * 此接口请参考com.telpo.tps550.api.idcard.IdCard的文档注释
     *
     * @param type 可选设备类型IDREADER_TYPE_USB/IDREADER_TYPE_UART
     */
    public synchronized static void open(int type) throws CommonException {
        try {
            // An unknown type code is left to the delegate to reject; any exception it throws
            // comes back through throwException.
            clazz.getMethod("open", int.class).invoke(owner,
                    type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * 该操作同open,不过可以自定义设备类型
     */
    public synchronized static int open(int type, Context context) {
        // Unlike the other open overloads, every failure here, including a delegate exception, is
        // printed and turned into -1, so the caller must check the returned value.
        try {
            return (int) clazz.getMethod("open", int.class, Context.class).invoke(owner,
                    type, context);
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
     * 读取身份证信息
     *
     * @param mtimeout 超时时间
     */
    public static synchronized IdentityMsg checkIdCard(int mtimeout) throws CommonException {
        // The delegate's result is an instance of a class from another class loader, so it cannot
        // be cast to the local IdentityMsg. It is serialized to JSON and parsed back, with fields
        // matched by property name.
        try {
            //invoke方法执行，with or without参数要和getMethod一致
            Object data = clazz.getMethod("checkIdCard", int.class).invoke(owner,
                    mtimeout);
            //fastjson 完成 json->实体类转换
            return JSON.parseObject(JSON.toJSONString(data), IdentityMsg.class);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 读取证件信息（含境外证件）
     *
     * @param mtimeout 超时时间
     */
    public IdentityMsg checkIdCardOverseas(int mtimeout) throws CommonException {
        // Same JSON copy as checkIdCard, but this method locks this IdCard instance instead of the
        // class. It returns null only after a printed access or lookup failure.
        synchronized (this) {
            try {
                //invoke方法执行，with or without参数要和getMethod一致
                Object data = clazz.getMethod("checkIdCardOverseas", int.class)
                        .invoke(owner, mtimeout);
                //fastjson 完成 json->实体类转换
                return JSON.parseObject(JSON.toJSONString(data), IdentityMsg.class);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throwException(e);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }

            return null;
        }
    }


    /**
     * 读取证件信息（含境外证件）
     */
    public synchronized IdentityMsg checkIdCardOverseas() throws CommonException {
        // Calls the delegate's no-argument overload. The result goes through the same JSON copy as
        // the timed version.
        try {
            //invoke方法执行，with or without参数要和getMethod一致
            Object data = clazz.getMethod("checkIdCardOverseas", null)
                    .invoke(owner, null);
            //fastjson 完成 json->实体类转换
            return JSON.parseObject(JSON.toJSONString(data), IdentityMsg.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }

        return null;
    }


    /**
     * 读取TypeA卡片的uid
     */
    public synchronized String readUIDTypeA() {
        // Every failure here, including an exception thrown by the delegate, is printed and yields
        // null, so null is the only error signal.
        try {
            return (String) clazz.getMethod("readUIDTypeA", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return null;
    }

    /**
     * 密码校验
     */
    public boolean passwordCheckTypeA(String uid, String password) {
        synchronized (this) {
            try {
                // false stands both for a rejected check and for any failure, and every failure is
                // only printed.
                return (Boolean) clazz.getMethod("passwordCheckTypeA", String.class, String.class)
                        .invoke(owner, uid, password);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 密码校验指定的 block
     */
    public boolean passwordCheckTypeA(String uid, String password, int block) {
        synchronized (this) {
            try {
                // int.class must match the delegate's primitive block parameter, or the lookup
                // fails and false is returned.
                return (Boolean) clazz.getMethod("passwordCheckTypeA", String.class, String.class, int.class)
                        .invoke(owner, uid, password, block);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 读取数据块
     */
    public synchronized String readDataTYPEA() {
        try {
            // getMethod searches for this exact mixed-case name string. Any failure yields null.
            return (String) clazz.getMethod("readDataTYPEA", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return null;
    }

    /**
     * 写数据块
     */
    public boolean writeDataTypeA(String data) {
        synchronized (this) {
            try {
                // Returns the delegate's answer; false also covers every printed failure.
                return (Boolean) clazz.getMethod("writeDataTypeA", String.class).invoke(owner, data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 读取身份证或IC卡信息，结果通过回调返回
     */
    public synchronized void checkID_IC(final ReadCallBack callBack) {
        try {
            // The service method declares the ReadCallBack of the service's own class loader, so
            // that class is looked up, and a proxy of it forwards to the wrapper below.
            Class<?> remoteCallBack = clazz.getClassLoader().loadClass(ReadCallBack.class.getName());
            // The proxy is defined in the delegate's class loader and lists the remote interface
            // as its type. Without that, invoke would reject the argument, because the parameter
            // type is checked against the remote class.
            clazz.getMethod("checkID_IC", remoteCallBack).invoke(owner, Proxy.newProxyInstance(clazz.getClassLoader(),
                    new Class[]{remoteCallBack}, new ReadCallBackHandler(new ReadCallBack() {
                @Override
                public synchronized void checkIDSuccess(final IdentityMsg idcardinfo) {
                    // Each forward checks callBack, so a null listener is allowed and the results
                    // are then dropped.
                    if (callBack != null) {
                        callBack.checkIDSuccess(idcardinfo);
                    }
                }

                @Override
                public synchronized void checkIDfailed() {
                    if (callBack != null) {
                        callBack.checkIDfailed();
                    }
                }

                @Override
                public synchronized void checkICSuccess(String content) {
                    // The wrapper methods lock the wrapper itself, so results that reach it on
                    // different threads are handed to callBack one at a time.
                    if (callBack != null) {
                        callBack.checkICSuccess(content);
                    }
                }

                @Override
                public synchronized void checkICfailed() {
                    if (callBack != null) {
                        callBack.checkICfailed();
                    }
                }
            })));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        } catch (ClassNotFoundException e) {
            // Thrown when the delegate's class loader has no class with the local ReadCallBack
            // name.
            e.printStackTrace();
        }
    }


    /**
     * 重启身份证模块
     */
    public boolean resetModule() {
        synchronized (this) {
            try {
                // The (boolean) cast unboxes the Boolean that invoke returns. Any failure is
                // printed and gives false.
                return (boolean) clazz.getMethod("resetModule", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 获取身份证压缩图像，可交给 decodeIdCardImage(byte[] data) 解码
     *
     * @return 压缩的图像数据
     */
    public synchronized static byte[] getIdCardImage() throws CommonException {
        try {
            // Delegate exceptions are converted by throwException; other reflection failures give
            // null.
            return (byte[]) clazz.getMethod("getIdCardImage", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 将头像图片保存到文件
     *
     * @param filepath 路径
     */
    public synchronized static int saveIdCardImage(byte[] idCardImg, String filepath) {
        try {
            // The (Integer) cast takes the boxed result. Every failure is only printed and becomes
            // -1, so a result of -1 from the delegate looks the same as a failure.
            return (Integer) clazz.getMethod("saveIdCardImage", byte[].class, String.class)
                    .invoke(owner, idCardImg, filepath);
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
     * 获取已识读证件的压缩头像数据
     */
    public byte[] getIdCardImageOverseas(final IdentityMsg identity) throws CommonException {
        synchronized (this) {
            try {
                // The lookup names the local IdentityMsg class as the parameter type. It succeeds
                // only if the delegate declares that same Class object; otherwise
                // NoSuchMethodException is printed and null is returned.
                return (byte[]) clazz.getMethod("getIdCardImageOverseas", IdentityMsg.class)
                        .invoke(owner, identity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throwException(e);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
            return null;
        }
    }

    /**
     * 获取已读取身份证的指纹信息
     */
    public static synchronized byte[] getFringerPrint() throws CommonException {
        try {
            // The name string must match the delegate's method exactly, spelling included, because
            // getMethod matches the name as given.
            return (byte[]) clazz.getMethod("getFringerPrint", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 获取已识读证件的指纹信息
     */
    public synchronized byte[] getFringerPrintOverseas(final IdentityMsg identity) throws CommonException {
        try {
            // Uses the same parameter-type lookup rule as getIdCardImageOverseas for
            // IdentityMsg.class.
            return (byte[]) clazz.getMethod("getFringerPrintOverseas", IdentityMsg.class)
                    .invoke(owner, identity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 解码图片数据，生产图片.<br>
     *
     * @param data 通过 getIdCardImage()方法获取到的图片的压缩数据
     * @return Bitmap
     */
    public static synchronized Bitmap decodeIdCardImage(byte[] data) throws CommonException {
        try {
            // Bitmap is a framework class that both class loaders share, so the delegate's result
            // can be cast directly, unlike IdentityMsg, which needs the JSON copy.
            return (Bitmap) clazz.getMethod("decodeIdCardImage", byte[].class)
                    .invoke(owner, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 解码头像数据，生产图片.<br>
     */
    public Bitmap decodeIdCardImageOverseas(byte[] data) throws CommonException {
        synchronized (this) {
            try {
                // Instance-locked counterpart of decodeIdCardImage. Delegate exceptions are
                // converted; other failures give null.
                return (Bitmap) clazz.getMethod("decodeIdCardImageOverseas", byte[].class)
                        .invoke(owner, data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throwException(e);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }

            return null;
        }
    }


    /**
     * 获取SAM_ID
     */
    public static synchronized String getSAM() throws CommonException {
        try {
            // The String comes straight from the delegate. Delegate exceptions are converted;
            // other failures give null.
            return (String) clazz.getMethod("getSAM", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 获取版本号
     */
    public static synchronized String getVersion() throws CommonException {
        try {
            // The version string comes from the delegate, not from this wrapper. null follows any
            // printed failure.
            return (String) clazz.getMethod("getVersion", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }

    /**
     * 获取物理地址
     */
    public static synchronized byte[] getPhyAddr() throws CommonException {
        try {
            // Returns the delegate's byte array as it is. Delegate exceptions are converted; other
            // failures give null.
            return (byte[]) clazz.getMethod("getPhyAddr", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return null;
    }


    /**
     * 关闭设备
     */
    public synchronized static int close() {
        try {
            // -1 also stands for every printed failure, including an exception thrown by the
            // delegate, which is not converted here.
            return (int) clazz.getMethod("close", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return -1;
    }


    /**
     * 关闭USB读卡设备
     */
    public synchronized void usbClose() {
        try {
            // Nothing is returned, so a failure shows only in the printed trace.
            clazz.getMethod("usbClose", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
    }

    /**
     * 判断字符串是否为数字
     */
    public static synchronized boolean isNumeric(String str) {
        try {
            // Even this string check goes to the delegate, so it returns false whenever no
            // delegate was built.
            return (boolean) clazz.getMethod("isNumeric", String.class).invoke(owner, str);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return false;
    }

    /**
     * 关闭数据流
     */
    public synchronized void closeStream() {
        try {
            // Failures are printed and ignored; the caller cannot detect them.
            clazz.getMethod("closeStream", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
    }

    public synchronized void allStep() {
        try {
            // Calls the delegate's no-argument allStep. Every failure is printed and ignored.
            clazz.getMethod("allStep", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
    }

    /**
     * 寻卡
     *
     * @return 如果寻卡成功，返回true，否则 false
     */
    public boolean findCard() {
        synchronized (this) {
            try {
                // One step of the find, select, read sequence. false comes both from a failed step
                // and from any printed failure.
                return (boolean) clazz.getMethod("findCard", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 选卡
     *
     * @return 如果选卡成功，返回true，否则false
     */
    public boolean selectCard() {
        synchronized (this) {
            try {
                // Meant to follow a successful findCard. It returns false on a failed step or on
                // any printed failure.
                return (boolean) clazz.getMethod("selectCard", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * 在寻找卡,选择卡后，调用读取卡<br>
     */
    public boolean readCard() {
        synchronized (this) {
            try {
                // The delegate decides what a read needs. Delegate exceptions are only printed
                // here and give false.
                return (boolean) clazz.getMethod("readCard", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return false;
        }
    }

    /**
     * USB寻卡
     *
     * @return 寻卡状态，出错时返回-1
     */
    public int usb_idcard_find() {
        synchronized (this) {
            try {
                // The (int) cast unboxes the Integer returned by invoke. Any failure, including a
                // delegate exception, is printed before -1 is returned.
                return (int) clazz.getMethod("usb_idcard_find", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return -1;
        }
    }


    /**
     * USB选卡
     *
     * @return 选卡状态，出错时返回-1
     */
    public int usb_idcard_select() {
        synchronized (this) {
            try {
                // Same unboxing as usb_idcard_find. Any failure is printed and gives -1.
                return (int) clazz.getMethod("usb_idcard_select", null).invoke(owner, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                (new NoClassObjectsException()).printStackTrace();
            }
            return -1;
        }
    }

    /**
     * USB读卡，返回读到的原始数据
     */
    public synchronized byte[] usb_idcard_read() {
        try {
            // Returns the delegate's array without copying it here. null follows any printed
            // failure.
            return (byte[]) clazz.getMethod("usb_idcard_read", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return null;
    }


    /**
     * 根据给定的精度提供两个数的除法运算
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 精度
     * @return 两个参数的商，出错时返回-1.0
     */
    public synchronized static double div(double v1, double v2, int scale) throws IllegalAccessException {
        try {
            // An IllegalAccessException raised inside the delegate, recognised by its toString, is
            // rethrown as a new exception without the original message. Every other failure
            // returns -1.0.
            return (double) clazz.getMethod("div", double.class, double.class, int.class)
                    .invoke(owner, v1, v2, scale);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("IllegalAccessException"))
                throw new IllegalAccessException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return -1.0;
    }


    private String selectSerial() {
        try {
            // Private pass-through to the delegate's selectSerial. Any failure gives null.
            return (String) clazz.getMethod("selectSerial", null).invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return null;
    }

    /**
     * 按指定模式复位身份证模块
     */
    public synchronized static int resetModule(int mode) {
        try {
            // Static overload that returns the delegate's int code, unlike the instance
            // resetModule(), which returns boolean. -1 follows any printed failure.
            return (int) clazz.getMethod("resetModule", int.class).invoke(owner, mode);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return -1;
    }


    public synchronized static int getimage(byte[] destdata, byte[] srcdata) {
        try {
            // Arrays are passed by reference, so anything the delegate writes into destdata is
            // visible to the caller after the call.
            return (int) clazz.getMethod("getimage", byte[].class, byte[].class)
                    .invoke(owner, destdata, srcdata);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            (new NoClassObjectsException()).printStackTrace();
        }
        return -1;
    }

    /**
     * Parses locally without calling the delegate, so it also works when no constructor succeeded.
     * It returns null for a null buffer or for any length other than 1295, 1297 or 2321.
     */
    public static IdentityMsg decodeIdCardBaseInfo(byte[] nativeBytes) {
        if (nativeBytes == null
                || (nativeBytes.length != 1297 && nativeBytes.length != 2321 && nativeBytes.length != 1295)) {
            return null;
        }
        idcardData = nativeBytes;
        byte[] data = null;
        // A 1295-byte buffer has an 8-byte prefix and the others a 10-byte prefix; the last byte
        // is dropped in every case. For 1297 bytes, data covers indices 10 to 1295 (1286 bytes),
        // the same size a 1295-byte buffer gives from indices 8 to 1293.
        if (nativeBytes.length == 1295) {
            data = Arrays.copyOfRange(nativeBytes, 8, nativeBytes.length - 1);
        } else {
            data = Arrays.copyOfRange(nativeBytes, 10, nativeBytes.length - 1);
        }


        // The first six bytes of data hold the three length words read below. For a 1297-byte
        // buffer, base_bytes has 1280 bytes: the first 256 hold the 128 text characters, and the
        // 1024 bytes from offset 256 become the head photo. For 2321 bytes that tail is 2048
        // bytes.
        byte[] base_bytes = Arrays.copyOfRange(data, 6, data.length);
        /**
         * 编码长度
         */
        byte code;
        byte codeLong;
        code = data[2];
        codeLong = data[3];
        /**
         * 数据内容
         */
        contentLength = (data[0] << 8) & 0xff00;
        contentLength += data[1];

        /**
         * 图像数据索引值
         */

        imageDatalength = (code << 8) & 0xff00;
        imageDatalength += codeLong;

        /**
         * 指纹信息数据内容
         */

        fplength = (data[4] << 8) & 0xff00;
        fplength += data[5];

        String baseInfo = null;
        IdentityMsg base = new IdentityMsg();
        try {
            // UTF-16LE turns each pair of bytes into one character, so the substring positions
            // below count characters; character k comes from bytes 2k and 2k+1.
            baseInfo = new String(base_bytes, "UTF-16LE");
            baseInfo = new String(baseInfo.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 先按外国人永久居留证格式解析
        base.setName(baseInfo.substring(0, 60)); // 0-60个英文姓名
        base.setSex(baseInfo.substring(60, 61)); // 性别
        base.setNo(baseInfo.substring(61, 76)); // 证件号码
        base.setCountry(baseInfo.substring(76, 79));// 国籍(地区)代码
        base.setCn_name(baseInfo.substring(79, 94));// 中文姓名
        base.setPeriod(baseInfo.substring(94, 110));// 有效期限
        base.setBorn(baseInfo.substring(110, 118));// 出生日期
        base.setIdcard_version(baseInfo.substring(118, 120));// 证件版本号
        base.setApartment(baseInfo.substring(120, 124));// 签发机关代码
        // The card type at character 124 decides the layout. Only "I" keeps these fields as
        // parsed; any other value triggers the reparse below.
        base.setCard_type(baseInfo.substring(124, 125));// 证件类型
        base.setReserve(baseInfo.substring(125, 128));// 预留信息
        base.setHead_photo(Arrays.copyOfRange(base_bytes, 256,
                base_bytes.length)); // 头像图片文件

        // 非 I 类证件按身份证格式重新解析
        if (!"I".equals(base.getCard_type())) {
            // In this layout, character 124 is stored as cardSignal. country, cn_name,
            // idcard_version, card_type and reserve keep the values set above, because this branch
            // does not overwrite them.
            base.setName(baseInfo.substring(0, 15)); // 0-15个姓名
            base.setSex(baseInfo.substring(15, 16)); // 15个性别
            // A field made only of spaces is skipped and stays null. A null nation becomes 其他
            // further down.
            if (!baseInfo.substring(16, 18).equals("  ")) {
                base.setNation(baseInfo.substring(16, 18));// 16-18个民族
            }
            base.setBorn(baseInfo.substring(18, 26));// 18-26个出生日期
            String add = baseInfo.substring(26, 61).trim();// 26-61个地址
            base.setAddress(add);
            // 地址只保留首个非中文、非数字字符之前的部分
            for (int i = 0; i < add.length(); i++) {
                String tempStr = "" + add.charAt(i);
                if (!isChinese(tempStr) && !isSimpleNumber(tempStr)
                        && !isAllNumber(tempStr)) {
                    int index = add.length();
                    for (int j = 0; j < add.length(); j++) {
                        String tempstr = "" + add.charAt(j);
                        if (!isChinese(tempstr) && !isSimpleNumber(tempstr)
                                && !isAllNumber(tempstr)) {
                            index = j;
                            break;
                        }

                    }
                    base.setAddress(add.substring(0, index));
                    break;
                }
            }

            // The number and the issuing authority are trimmed. The period is kept raw here and
            // trimmed only when it is formatted below.
            base.setNo(baseInfo.substring(61, 79).trim());// 61-79个身份证号
            base.setApartment(baseInfo.substring(79, 94).trim());// 79-94个签发机关

            base.setPeriod(baseInfo.substring(94, 110));// 94-110个 有效期限

            if (!baseInfo.substring(110, 119).equals("         ")) {
                base.setPassNum(baseInfo.substring(110, 119));// 110-119个通行证
            }
            if (!baseInfo.substring(119, 121).equals("  ")) {
                base.setIssuesNum(baseInfo.substring(119, 121));// 签发次数
            }
            if (!baseInfo.substring(124, 125).equals(" ")) {
                base.setCardSignal(baseInfo.substring(124, 125));// 卡分类
            }

            base.setHead_photo(Arrays.copyOfRange(base_bytes, 256,
                    base_bytes.length)); // 头像图片文件
        }
        // 姓名换行显示处理
        StringBuilder name = new StringBuilder();
        // If no branch below fills name, the stored name keeps its untrimmed form as parsed.
        String nameTmp = base.getName().trim();
        if (countChinese(nameTmp) != 0) {
            // A short CJK name gets a space after each character; a two-character name becomes
            // character, space, character, space.
            if (nameTmp.length() <= 4) {
                for (char c : nameTmp.toCharArray()) {
                    name.append(c).append(" ");
                }
            } else if (nameTmp.length() > 14) {
                // When non-CJK characters outnumber CJK ones, the name is cut at the first
                // character that is not CJK, not a middle dot and not a space.
                if ((nameTmp.length() - countChinese(nameTmp)) > (countChinese(nameTmp))) {
                    int index = nameTmp.length();
                    for (int j = 0; j < nameTmp.length(); j++) {
                        String tempStr = "" + nameTmp.charAt(j);
                        if (!isChinese(tempStr) && !"\u00b7".equals(tempStr)
                                && !" ".equals(tempStr)) {
                            index = j;
                            break;
                        }
                    }
                    name.append(nameTmp.substring(0, index));
                } else {
                    // Example: an 18-character, mostly CJK name becomes its first 14 characters, a
                    // newline, three tabs, and the remaining 4.
                    name.append(nameTmp.substring(0, 14)).append("\n\t\t\t")
                            .append(nameTmp.substring(14));
                }
            }
            if (!name.toString().equals("")) {
                base.setName(name.toString());
            }
        } else {
            // 非中文长姓名在最后一个空格或逗号处换行
            if (nameTmp.length() > 26) {
                String firstLine = nameTmp.substring(0, 26);
                int spaceIndex = firstLine.lastIndexOf(" ");
                int commaIndex = firstLine.lastIndexOf(",");
                int breakIndex = 26;
                if (spaceIndex != -1 || commaIndex != -1) {
                    // The later of the last space and the last comma among the first 26 characters
                    // wins, so that separator ends the first line.
                    breakIndex = spaceIndex > commaIndex ? spaceIndex : commaIndex;
                }
                // For a 30-character name with its last space at index 20, the first line has 21
                // characters and the second has 9. With no separator, breakIndex stays 26, so the
                // first line has 27 characters and the second has 3.
                name.append(nameTmp.substring(0, breakIndex + 1))
                        .append("\n\t\t\t").append(nameTmp.substring(breakIndex + 1));
                base.setName(name.toString());
            }
        }
        // 民族代码转换为民族名称
        String tmpNation = base.getNation();
        try {
            // Code "01" gives nation_list[0], and "97" and "98" reach the two named entries near
            // the end. Codes whose slot is empty, such as 57, give an empty string. Zero, 99, a
            // null nation and non-digit text all become 其他. Only NumberFormatException is caught
            // here.
            if ((tmpNation != null) && tmpNation.matches("[0-9]+")
                    && Integer.parseInt(tmpNation) > 0
                    && Integer.parseInt(tmpNation) != 99) {
                base.setNation(nation_list[Integer.parseInt(tmpNation) - 1]);
            } else {
                base.setNation("其他");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 设置性别
        String sex = base.getSex();
        // Sex codes other than 1 and 2 are left as read.
        if ("1".equals(sex)) {
            base.setSex("男 / M");
        } else if ("2".equals(sex)) {
            base.setSex("女 / F");
        }

        String born = base.getBorn().trim();
        // Eight characters in year-month-day order are split with dots; for example, 12345678
        // becomes 1234.56.78.
        if (born.length() >= 8) {
            base.setBorn(formatDate(born));
        }

        String period = base.getPeriod().trim();
        // A 16-character period is split into two 8-character dates joined by " - ". A trimmed
        // value shorter than 16 is kept raw.
        if (period.length() >= 16) {
            base.setPeriod(formatDate(period.substring(0, 8)) + " - "
                    + formatDate(period.substring(8)));
        }

        // I 类证件的签发机关固定为公安部
        if ("I".equals(base.getCard_type())) {
            base.setApartment("公安部/Ministry of Public Security");
        }

        return base;
    }

    /**
     * Callers pass one-character strings, so a match from find() on [0-9] means that character is
     * an ASCII digit. On longer text it would report a digit anywhere.
     */
    private static boolean isSimpleNumber(String text) {
        String regex = "[\\u0030-\\u0039]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Counts the characters in U+4E00 to U+9FA5, the same range isChinese uses. Middle dots,
     * spaces and Latin letters are not counted.
     */
    private static int countChinese(String text) {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        int count = 0;
        for (int j = 0; j < text.length(); j++) {
            String tempstr = "" + text.charAt(j);
            Matcher m = p.matcher(tempstr);
            if (m.find()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when the text contains any character in U+4E00 to U+9FA5. The pattern is compiled again
     * on every call.
     */
    private static boolean isChinese(String text) {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        }
        return false;
    }

    // 是不是全角数字
    private static boolean isAllNumber(String text) {
        // Matches full-width digits U+FF10 to U+FF19, which the address check treats like ASCII
        // digits.
        String regex = "[\\uff10-\\uff19]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        }
        return false;
    }

    // 格式化日期
    private static String formatDate(String date) {
        // Expects at least 8 characters laid out as year, month, day. Shorter input throws
        // StringIndexOutOfBoundsException, which is why both callers check the length first.
        String y = date.substring(0, 4);
        String m = date.substring(4, 6);
        String d = date.substring(6, 8);
        return y + "." + m + "." + d;
    }

    /*
     * 按目标异常的类型转换为对应的本地异常
     */

    private static void throwException(InvocationTargetException e)
            throws CommonException {
        // Matches on substrings of the target's toString(), which includes the class name and the
        // message. The checks run in this order and the first match wins. Only
        // IdCardInitFailException keeps the delegate's message; any exception matching none of the
        // names becomes a bare CommonException. Because matching is by name, the local exception
        // classes need not be the delegate's classes.
        if (e.getTargetException().toString()
                .contains("IdCardInitFailException"))
            throw new IdCardInitFailException(e.getTargetException()
                    .getMessage());
        else if (e.getTargetException().toString()
                .contains("DeviceNotFoundException"))
            throw new DeviceNotFoundException();
        else if (e.getTargetException().toString()
                .contains("DeviceAlreadyOpenException"))
            throw new DeviceAlreadyOpenException();
        else if (e.getTargetException().toString()
                .contains("TimeoutException"))
            throw new TimeoutException();
        else if (e.getTargetException().toString()
                .contains("IdCardNotCheckException"))
            throw new IdCardNotCheckException();
        else if (e.getTargetException().toString()
                .contains("DeviceNotOpenException"))
            throw new DeviceNotOpenException();
        else if (e.getTargetException().toString()
                .contains("ImageDecodeException"))
            throw new ImageDecodeException();
        else if (e.getTargetException().toString()
                .contains("IdCardNotReadSnException"))
            throw new IdCardNotReadSnException();
        else
            throw new CommonException();
    }
}
