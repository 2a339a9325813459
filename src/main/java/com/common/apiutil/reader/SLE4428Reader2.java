/*
 * Offers the same SLE4428 card operations as SLE4428Reader, but built on CardReader2 and, in
 * service mode, backed by the remote SLE4428Reader2 class. A non-null icCardReader means local
 * mode: calls go to ICCardReader on slot 0, and status 0 means success. Otherwise each call is
 * resolved by name on clazz and invoked on owner. Wrapped exceptions are turned back into
 * InvalidParameterException or NullPointerException by text matching. Every public operation holds
 * the instance lock.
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

public class SLE4428Reader2 extends CardReader2 {

	/**
	 * icCardReader is set only in the local branch; the service branch relies on it being unset so
	 * later null checks send calls through reflection.
	 */
	public SLE4428Reader2(Context context) {
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
		}else{
			try {
                Context remoteContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader remoteClassloader = remoteContext.getClassLoader();
				clazz = remoteClassloader.loadClass("com.telpo.tps550.api.reader.SLE4428Reader2");
				Constructor[] constructors = clazz.getDeclaredConstructors();
				Constructor constructor = null;
				// The search stops at the first one-parameter constructor; without a match the
				// last constructor is used, and an empty array leaves null for the catch below.
				for (int i = 0; i < constructors.length; i++) {
					constructor = constructors[i];
					if (constructor.getGenericParameterTypes().length == 1)
						break;
				}
				// The context is passed as the single argument; a constructor failure inside the
				// remote class arrives as InvocationTargetException and is only printed.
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
	}

	/** 
	 * read data from main memory
	 * 
	 * @param addr
	 * @param length
	 * @return
	 * @throws InvalidParameterException
	 * 
	 */
	public synchronized byte[] readMainMemory(int addr, int length) throws InvalidParameterException {
		if (icCardReader != null) {
			// Allocates exactly length bytes, so a negative length fails here. With length 16 and
			// a nonzero status, null is returned rather than the partly filled buffer.
			byte[] data = new byte[length];
			int result = icCardReader.readMainMemory(mSlot, addr, length, data, new int[length]);
			if (result == 0) {
				return data;
			}else{
				return null;
			}
		}else{
			byte[] ret = null;
			try {
				Method method = clazz.getMethod("readMainMemory", int.class,int.class);
				ret = (byte[]) method.invoke(owner, addr,length);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Exceptions raised by throwException escape to the caller, because the following
				// catch clauses only cover the try block.
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			// Null unless the backend returned an array; lookup, access and null-field failures
			// are printed and end here.
			return ret;
		}
		
	}

	/** 
	 * psc verify
	 * 
	 * @param psw
	 * @return
	 * @throws InvalidParameterException
	 * @throws NullPointerException
	 * 
	 */
	public synchronized boolean pscVerify(byte[] psw) throws InvalidParameterException, NullPointerException {
		boolean ret = false;
		if (icCardReader != null) {
			// Only status 0 from verifyPsc yields true.
			int result = icCardReader.verifyPsc(mSlot, psw);
			if (result == 0)
				ret = true;
			else
				ret = false;
		}else{
			try {
				Method method = clazz.getMethod("pscVerify", byte[].class);
				// A null result fails unboxing and is caught as NullPointerException, so false is
				// returned.
				ret = (Boolean) method.invoke(owner, psw);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
		}
		return ret;
	}

	/** 
	 * updata main memory
	 * 
	 * @param addr
	 * @param data
	 * @return
	 * @throws InvalidParameterException
	 * @throws NullPointerException
	 * 
	 */
	public synchronized boolean updateMainMemory(int addr, byte[] data) throws InvalidParameterException, NullPointerException {
		boolean ret = false;
		if (icCardReader != null) {
			// The local path passes data.length as the write size, so a null data array throws
			// before the reader is called.
			int result = icCardReader.writeMainMemory(mSlot, addr, data, data.length);
			if (result == 0)
				ret = true;
			else
				ret = false;
		}else{
			try {
				Method method = clazz.getMethod("updateMainMemory", int.class,byte[].class);
				ret = (Boolean) method.invoke(owner, addr,data);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
		}
		return ret;
	}

	/** 
	 * update psc
	 * 
	 * @param psc
	 * @return
	 * @throws InvalidParameterException
	 * @throws NullPointerException
	 * 
	 */
	public synchronized boolean pscModify(byte[] psc) throws InvalidParameterException, NullPointerException {
		boolean ret = false;
		if (icCardReader != null) {
			// Any nonzero status from updatePsc leaves ret false.
			int result = icCardReader.updatePsc(mSlot, psc);
			if (result == 0)
				ret = true;
			else
				ret = false;
		}else{
			try {
				Method method = clazz.getMethod("pscModify", byte[].class);
				ret = (Boolean) method.invoke(owner, psc);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
		}
		return ret;
	}

	/** 
	 * get user code from card 
	 * 
	 * @return
	 * 
	 */
	public synchronized byte[] getUserCode() {
		// This always uses reflection, even in local mode, and returns null whenever clazz or
		// owner is missing.
		byte[] ret = null;
		try {
            Method method = clazz.getMethod("getUserCode");
            ret = (byte[]) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return ret;
	}

	/**
	 * Classifies by the target exception's toString() contents, not its type, and throws a fresh
	 * exception without the original message. Other exceptions are printed as CommonException, and
	 * the calling method returns false or null.
	 */
	private void throwException(InvocationTargetException e) throws InvalidParameterException, NullPointerException {
		if (e.getTargetException().toString().contains("InvalidParameterException")) {
			throw new InvalidParameterException();
		}else if (e.getTargetException().toString().contains("NullPointerException")) {
			throw new NullPointerException();
		}else{
			new CommonException().printStackTrace();
		}
	}

	@Override
	public boolean open() {
		boolean ret = true;
		synchronized (this) {
			// The reflective case delegates to CardReader2.open(); the local case opens
			// CARD_SLE4428 on mSlot and reports a CommonException as false.
			if (icCardReader == null) {
				ret = super.open();
			}else {
				try {
					icCardReader.open(ICCardReader.CARD_SLE4428, mSlot);
				} catch (CommonException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
