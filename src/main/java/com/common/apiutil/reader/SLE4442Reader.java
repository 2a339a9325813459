/*
 * Exposes SLE4442 card operations over one of two backends chosen in the constructor. Without the
 * service package it drives a local ICCardReader on slot 0. Otherwise it loads a same-named class
 * through that package's class loader and instantiates it into owner; each call then looks up the
 * matching method by name and invokes it. Most methods test icCardReader first, so a local reader
 * takes precedence. Backend failures are printed, then returned as null or false.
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

public class SLE4442Reader extends CardReader {

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public SLE4442Reader(Context context) {
		super();
		SystemUtil.releaseReflectionLimit();
		// Local mode returns early, so clazz and owner are left unassigned here.
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
			return;
		}
		try {
			// CONTEXT_INCLUDE_CODE lets the returned context's class loader load the package's
			// code. An absent package throws NameNotFoundException, which is only printed.
			Context targetContext = context.createPackageContext(
					"com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader targetClassloader = targetContext.getClassLoader();
			clazz = targetClassloader
					.loadClass("com.telpo.tps550.api.reader.SLE4442Reader");
			// The first constructor with exactly one parameter is kept; if none has one, the last
			// one examined is used.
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
			// A null context ends up here; it is reported as NoClassObjectsException and owner
			// stays unset.
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * Local mode opens mSlot as an SLE4442 card and turns a CommonException into false; otherwise
	 * CardReader.open decides.
	 */
	public boolean open() {
		synchronized (this) {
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
	 * @param size 读取大小
	 * @return 主存储区域数据
	 */
	public synchronized byte[] readMainMemory(int offset, int size) {
		// data and protection both have size elements, so a negative size throws before the card
		// is read. A non-zero result from the local read gives null.
		if (icCardReader != null) {
			byte[] data = new byte[size];
			int[] protection = new int[size];
			if (icCardReader.readMainMemory(mSlot, offset, size, data, protection) == 0)
				return data;
			else
				return null;
		}
		// Service mode looks the method up on every call; a failure inside it is only printed and
		// gives null.
		try {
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
			// Reached when clazz is null, since getMethod is then called on null.
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 写主存储区域数据
	 * @param offset 字节偏移量
	 * @param src 要写的数据
	 * @return true:成功  false:失败
	 * @throws InvalidParameterException 参考 {@link ICCardReader#open(int, int)}
	 */
	public synchronized boolean updateMainMemory(int offset, byte[] src)
			throws InvalidParameterException, NullPointerException {
		if (icCardReader != null) {
			// A null src throws NullPointerException to the caller, because src.length is read
			// outside any try; all of src is written starting at offset.
			if (icCardReader.writeMainMemory(mSlot, offset, src, src.length) == 0)
				return true;
			else
				return false;
		}
		try {
			Method method = clazz.getMethod("updateMainMemory", int.class,
					byte[].class);
			// A null Boolean from the service fails unboxing inside the try, is reported as
			// NoClassObjectsException, and gives false.
			return (Boolean) method.invoke(owner, offset, src);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Whatever throwException raises escapes to the caller. It is thrown inside a catch
			// clause, which the later NullPointerException catch does not cover.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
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
			// Only a return code of 0 counts as success.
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
			// Same 0-means-success rule, applied to updatePsc.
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
		// No local branch: this always uses clazz and owner, so when clazz is null it returns null
		// through the last catch.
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
	 * Maps the service exception by its toString text. A target printing as
	 * java.security.InvalidParameterException: bad offset contains the first name and becomes a
	 * new InvalidParameterException without message or cause. That name is tested first. Anything
	 * else prints a fresh CommonException and returns normally, so the caller falls through to
	 * false or null.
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
