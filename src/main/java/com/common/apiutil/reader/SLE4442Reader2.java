/*
 * Offers the same SLE4442 operations as a CardReader2 subclass. They are backed either by a local
 * ICCardReader on slot 0 or, when the service package is installed, by an instance of the
 * SLE4442Reader2 class loaded from it and kept in owner. The constructor makes that choice once.
 * Each method then checks icCardReader and either calls the local reader or finds the same-named
 * service method by reflection and invokes it. Errors are printed and returned as null or false,
 * or rethrown as InvalidParameterException or NullPointerException.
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

public class SLE4442Reader2 extends CardReader2 {

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public SLE4442Reader2(Context context) {
		super();
		SystemUtil.releaseReflectionLimit();
		// The early return keeps the local reader as the only backend; clazz and owner are not
		// assigned on this path.
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
			return;
		}
		try {
			// Loading through the package context's class loader reaches that package's code; a
			// missing package or class is only printed, leaving owner null.
			Context targetContext = context.createPackageContext(
					"com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader targetClassloader = targetContext.getClassLoader();
			clazz = targetClassloader
					.loadClass("com.telpo.tps550.api.reader.SLE4442Reader2");
			Constructor[] constructors = clazz.getDeclaredConstructors();
			Constructor constructor = null;
			// Stops at the first constructor taking exactly one parameter, which receives context;
			// with no such constructor the last one in the array is tried.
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
			new NoClassObjectsException().printStackTrace();
		}
	}

	public boolean open() {
		synchronized (this) {
			// With no local reader the decision passes to CardReader2.open; a local open failure
			// yields false.
			if (icCardReader == null)
				return super.open();
			try {
				icCardReader.open(ICCardReader.CARD_SLE4442, mSlot);
				return true;
			} catch (CommonException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 读主存储区域数据
	 * @param offset 字节偏移量
	 * @param size  读取大小
	 * @return 主存储区域数据
	 */
	public synchronized byte[] readMainMemory(int offset, int size) {
		if (icCardReader != null) {
			// protection is passed to the local read but never returned; only data is.
			byte[] data = new byte[size];
			int[] protection = new int[size];
			if (icCardReader.readMainMemory(mSlot, offset, size, data, protection) == 0)
				return data;
			else
				return null;
		}
		try {
			// The size is passed on unchanged; an exception from the service method is printed,
			// not mapped, and null is returned.
			Method method = clazz.getMethod("readMainMemory", int.class,
					int.class);
			return (byte[]) method.invoke(owner, offset, size);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 写主存储区域数据
	 * @param offset 字节偏移量
	 * @param src 要写的数据
	 * @return true:成功  false:失败
	 * @throws InvalidParameterException 参考: {@link ICCardReader#open(int, int)}
	 */
	public synchronized boolean updateMainMemory(int offset, byte[] src)
			throws InvalidParameterException, NullPointerException {
		if (icCardReader != null) {
			// src.length sets the write length, so a null src throws NullPointerException before
			// any write; a nonzero return code gives false.
			if (icCardReader.writeMainMemory(mSlot, offset, src, src.length) == 0)
				return true;
			else
				return false;
		}
		try {
			Method method = clazz.getMethod("updateMainMemory", int.class,
					byte[].class);
			return (Boolean) method.invoke(owner, offset, src);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Unlike readMainMemory, failures here go through throwException and may reach the
			// caller as InvalidParameterException or NullPointerException.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// Covers a null clazz and a null Boolean result, which fails unboxing; both return
			// false.
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * PSC校验
	 * @param code PSC码
	 * @return 成功返回true，失败返回false
	 * @throws InvalidParameterException 参考 {@link ICCardReader#verifyPsc(int, byte[])}
	 */
	public synchronized boolean pscVerify(byte[] code)
			throws InvalidParameterException, NullPointerException {
		if (icCardReader != null) {
			// A verifyPsc return code of 0 is true; every other code is false.
			if (icCardReader.verifyPsc(mSlot, code) == 0)
				return true;
			else
				return false;
		}
		try {
			Method method = clazz.getMethod("pscVerify", byte[].class);
			return (Boolean) method.invoke(owner, code);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// A failure inside the service method arrives wrapped in InvocationTargetException and
			// is unwrapped by throwException.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 修改PSC码
	 * @param code 要更新的PSC码
	 * @return 成功返回true，失败返回false
	 * @throws InvalidParameterException 参考{@link ICCardReader#updatePsc(int, byte[])}
	 */
	public synchronized boolean pscModify(byte[] code)
			throws InvalidParameterException, NullPointerException {
		if (icCardReader != null) {
			if (icCardReader.updatePsc(mSlot, code) == 0)
				return true;
			else
				return false;
		}
		try {
			Method method = clazz.getMethod("pscModify", byte[].class);
			return (Boolean) method.invoke(owner, code);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 读保护存储器
	 * @return 成功返回保护存储器数据，失败返回null
	 */
	public synchronized byte[] readProtectionMemory() {
		// This and getUserCode always use the reflective path, even in local mode, and return null
		// on any caught failure.
		try {
			Method method = clazz.getMethod("readProtectionMemory");
			return (byte[]) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 获取用户码
	 * @return 用户码数据
	 */
	public synchronized byte[] getUserCode() {
		try {
			Method method = clazz.getMethod("getUserCode");
			return (byte[]) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * Converts by text match on the target's toString, checking InvalidParameterException before
	 * NullPointerException. For example, a target printing as java.lang.NullPointerException: slot
	 * closed fails the first test and passes the second, so a new NullPointerException is thrown.
	 * The original message and cause are not carried over. Other failures only print a new
	 * CommonException.
	 */
	private void throwException(InvocationTargetException e)throws InvalidParameterException, NullPointerException{
		if (e.getTargetException().toString().contains("InvalidParameterException"))
			throw new InvalidParameterException();
		else if(e.getTargetException().toString().contains("NullPointerException"))
			throw new NullPointerException();
		else
			new CommonException().printStackTrace();
	}
}
