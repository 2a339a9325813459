/*
 * Wraps a contact card slot or PSAM slot for APDU exchange and protocol settings, on one of two
 * backends. Without the service package each constructor makes a local ICCardReader bound to a
 * slot. Every constructor then also tries to load the service class, choosing its constructor by
 * parameter count to match its own arguments, and stores the instance in owner. Most methods call
 * the local reader whenever icCardReader is set, and otherwise invoke the same-named service
 * method by reflection. Most failures are printed and returned as null or -1.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;

public class SmartCardReader extends CardReader {

	/**
	 * 表示接触式智能卡接口。
	 */
	public static final int SLOT_ICC = 0;
	/**
	 * 表示第一块模块安全存储卡。
	 */
	public static final int SLOT_PSAM1 = 1;
	/**
	 * 表示第二块模块安全存储卡。
	 */
	public static final int SLOT_PSAM2 = 2;
	/**
	 * 表示第三块模块安全存储卡。
	 */
	public static final int SLOT_PSAM3 = 3;
	/**
	 * 表示第四块模块安全存储卡。
	 */
	public static final int SLOT_PSAM4 = 4;
	/**
	 * 表示第五块模块安全存储卡。
	 */
	public static final int SLOT_PSAM5 = 5;
	/**
	 * 表示第六块模块安全存储卡。
	 */
	public static final int SLOT_PSAM6 = 6;
	/**
	 * 表示第七块模块安全存储卡。
	 */
	public static final int SLOT_PSAM7 = 7;
	/**
	 * 表示第八块模块安全存储卡。
	 */
	public static final int SLOT_PSAM8 = 8;

	/**
	 * 指示未设置当前的协议。
	 */
	public static final int PROTOCOL_NA = 2;
	/**
	 * 指示T=0协议。
	 */
	public static final int PROTOCOL_T0 = 0;
	/**
	 * 指示T=1协议。
	 */
	public static final int PROTOCOL_T1 = 1;

	/**
	 * 构造函数(兼容POS)
	 * @param context 上下文
	 */
	@Deprecated
	public SmartCardReader(Context context) {
		super();
		SystemUtil.releaseReflectionLimit();
		// No return follows, so the service lookup below runs in both cases; if it also succeeds,
		// methods still prefer the local reader because they test icCardReader first.
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			// This constructor takes no slot, so the local reader is bound to the contact card
			// slot, 0.
			mSlot = SLOT_ICC;
		}
		try {
			SystemUtil.requireServiceApk();
			Context targetContext = context.createPackageContext(
					"com.common.service", Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader targetClassloader = targetContext.getClassLoader();
			clazz = targetClassloader
					.loadClass("com.telpo.tps550.api.reader.SmartCardReader");
			// Picks the first constructor with one parameter, matching the single context
			// argument; with none, the last one examined is used.
			Constructor[] constructors = clazz.getDeclaredConstructors();
			Constructor constructor = null;
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				if (constructor.getGenericParameterTypes().length == 1)
					break;
			}
			owner = constructor.newInstance(context);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A null context lands here and is reported as NoClassObjectsException.
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param slot 卡槽号
	 */
	public SmartCardReader(Context context, int slot) {
		super();
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			// The slot is stored as given, not checked against the range SLOT_ICC through
			// SLOT_PSAM8.
			mSlot = slot;
		}
		// With no NullPointerException catch here, a null context or a null constructor reaches
		// the caller.
		try {
			SystemUtil.requireServiceApk();
			Context targetContext = context.createPackageContext(
					"com.common.service", Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader targetClassloader = targetContext.getClassLoader();
			clazz = targetClassloader
					.loadClass("com.telpo.tps550.api.reader.SmartCardReader");
			Constructor[] constructors = clazz.getDeclaredConstructors();
			Constructor constructor = null;
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				if (constructor.getGenericParameterTypes().length == 2)
					break;
			}
			// The two-parameter constructor chosen above receives context and slot; slot is passed
			// boxed as an Integer, as newInstance takes objects.
			owner = constructor.newInstance(context, slot);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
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
	 * 构造函数(兼容POS)
	 * @param context 上下文
	 * @param slot 卡槽号
	 * @param param 附加参数
	 */
	@Deprecated
	public SmartCardReader(Context context, int slot, int param) {
		super();
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = slot;
		}
		try {
			SystemUtil.requireServiceApk();
			Context targetContext = context.createPackageContext(
					"com.common.service", Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader targetClassloader = targetContext.getClassLoader();
			clazz = targetClassloader
					.loadClass("com.telpo.tps550.api.reader.SmartCardReader");
			Constructor[] constructors = clazz.getDeclaredConstructors();
			Constructor constructor = null;
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				// Matches the three-argument form; param is forwarded only to the service
				// instance, never to the local reader.
				if (constructor.getGenericParameterTypes().length == 3)
					break;
			}
			owner = constructor.newInstance(context, slot, param);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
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
	 * 向智能卡传输指令，并返回智能卡应答。
	 * @param comm APDU指令内容
	 * @return 成功：返回智能卡应答；失败：返回null
	 * @throws NullPointerException 参考: {@link com.common.apiutil.reader.ICCardReader#transmit(int, byte[], int)}
	 */
	public synchronized byte[] transmit(byte[] comm) throws NullPointerException{
		if (icCardReader != null) {
			try {
				// A null comm throws NullPointerException to the caller from comm.length; a
				// CommonException is printed and falls through to the null at the end.
				return icCardReader.transmit(mSlot, comm, comm.length);
			} catch (CommonException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Method met = clazz.getMethod("transmit", byte[].class);
				return (byte[]) met.invoke(owner, comm);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Service failures are rethrown as InvalidParameterException or
				// NullPointerException when throwException matches them; otherwise the result is
				// null.
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * 获取当前卡槽的通信协议。
	 * @return 成功：返回表示的协议；失败：返回-1
	 */
	public synchronized int getProtocol() {
		if (icCardReader != null) {
			try {
				// Reports the protocol of the reader's own slot, mSlot. Compare the result with
				// PROTOCOL_T0, PROTOCOL_T1 or PROTOCOL_NA, since -1 means the query failed.
				return icCardReader.getProtocol(mSlot);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return -1;
		} else {
			try {
				Method met = clazz.getMethod("getProtocol");
				// The Integer from the service is unboxed; a null result fails unboxing and is
				// reported as NoClassObjectsException, giving -1.
				return (Integer) met.invoke(owner);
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
	}

	/**
	 * 动态设置卡槽的通信协议
	 * @param mode 协议模式 <p>{@link #PROTOCOL_T0} T0协议 <p>{@link #PROTOCOL_T1} T1协议
	 * @param param 协议的可选参数
	 * @return 返回0表示设置成功，返回负数表示设置失败
	 */
	public synchronized int set_mode(int mode, int param) {
		if (icCardReader != null) {
			try {
				// The local call passes no slot, only mode and param; a CommonException becomes
				// -1.
				return icCardReader.set_mode(mode, param);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return -1;
		} else {
			try {
				Method met = clazz.getMethod("set_mode", int.class, int.class);
				return (Integer) met.invoke(owner, mode, param);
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
	}

	/**
	 * 设置卡槽参数
	 * @param param1 参数1
	 * @param param2 参数2
	 */
	public synchronized int set_pps(int param1, int param2) {
		if (icCardReader != null) {
			// Unlike set_mode, the local call has no try block, so any exception it throws reaches
			// the caller unchanged.
			return icCardReader.set_pps(param1, param2);
		} else {
			try {
				Method met = clazz.getMethod("set_pps", int.class, int.class);
				return (Integer) met.invoke(owner, param1, param2);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			// -1 covers every caught failure on the service path.
			return -1;
		}
	}

	private void throwException(InvocationTargetException e)
			throws InvalidParameterException, NullPointerException {
		// Chooses by substring of the target exception's toString, testing
		// InvalidParameterException first. For example, java.security.InvalidParameterException:
		// bad APDU length becomes a bare InvalidParameterException. Any unmatched failure prints a
		// new CommonException and returns, so transmit goes on to return null.
		if (e.getTargetException().toString()
				.contains("InvalidParameterException"))
			throw new InvalidParameterException();
		else if (e.getTargetException().toString()
				.contains("NullPointerException"))
			throw new NullPointerException();
		else
			new CommonException().printStackTrace();
	}
	
	/**
	 * 以下为兼容POS的接口
	 */

	/**
	 * 向智能卡传输指令，并返回智能卡应答。
	 * @param comm APDU指令内容
	 * @param slot 卡槽号(位置)
	 * @return 成功：返回智能卡应答；失败：返回null
	 * @throws NullPointerException ICCardReader#transmit(int, byte[], int)
	 */
	@Deprecated
	public synchronized byte[] transmit(byte[] comm, int slot) throws NullPointerException {
		if (icCardReader != null) {
			try {
				// Uses the slot argument instead of mSlot, so the local path ignores the
				// constructor's slot here.
				return icCardReader.transmit(slot, comm, comm.length);
			} catch (CommonException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Looks up the two-argument service overload transmit(byte[], int), distinct from
				// the one-argument transmit used above.
				Method met = clazz.getMethod("transmit", byte[].class,
						int.class);
				return (byte[]) met.invoke(owner, comm, slot);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * 获取当前卡槽的通信协议。
	 * @param slot 卡槽号
	 * @return 成功：返回表示的协议；失败：返回-1
	 */
	@Deprecated
	public synchronized int getProtocol(int slot) {
		// No local branch: this always uses the service overload getProtocol(int), so in local
		// mode with clazz null it returns -1.
		try {
			Method met = clazz.getMethod("getProtocol", int.class);
			return (Integer) met.invoke(owner, slot);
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
}
