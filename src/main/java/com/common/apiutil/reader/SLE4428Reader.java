/*
 * Reads, writes and protects with a PSC an SLE4428 memory card, choosing one of two paths at
 * construction. Without the service package it drives a local ICCardReader on slot 0 and maps a
 * zero status to data or true, any other status to null or false. With the service package it
 * builds a remote reader object and forwards each call by reflection through the inherited clazz
 * and owner. Remote exceptions pass through throwException, and the public operations lock on the
 * instance.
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

public class SLE4428Reader extends CardReader {

	/**
	 * The service branch never assigns icCardReader here; each method's null check on that field
	 * is what selects the reflective path.
	 */
	public SLE4428Reader(Context context) {
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
		}else{
			try {
                Context remoteContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader remoteClassloader = remoteContext.getClassLoader();
				clazz = remoteClassloader.loadClass("com.telpo.tps550.api.reader.SLE4428Reader");
				Constructor[] constructors = clazz.getDeclaredConstructors();
				Constructor constructor = null;
				// The first constructor with exactly one parameter is used; if none matches, the
				// last one stays selected, and an empty array leaves null for the
				// NullPointerException handler.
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
	}
	
	/** 
	 * read data form main memory
	 * 
	 * @param addr
	 * @param length
	 * @return
	 * @throws InvalidParameterException
	 * 
	 */
	public synchronized byte[] readMainMemory(int addr, int length) throws InvalidParameterException {
		if (icCardReader != null) {
			// The buffer holds exactly length bytes, and a negative length throws
			// NegativeArraySizeException before the reader is reached. For addr 32 and length 4, a
			// 4-byte array is returned only if the reader reports 0.
			byte[] data = new byte[length];
			// The trailing int[length] is a fresh array whose contents are never read afterwards.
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
				// If throwException raises InvalidParameterException or NullPointerException, the
				// caller receives it: an exception thrown inside a catch block is not caught by
				// the sibling NullPointerException clause.
				throwException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				// Reached when clazz or owner is null; ret stays null.
				new NoClassObjectsException().printStackTrace();
			}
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
			// Zero is the only status treated as success.
			int result = icCardReader.verifyPsc(mSlot, psw);
			if (result == 0)
				ret = true;
			else
				ret = false;
		}else{
			try {
				Method method = clazz.getMethod("pscVerify", byte[].class);
				// A null Boolean from the backend fails unboxing and falls into the
				// NullPointerException catch, leaving false.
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
	 * updata data to card main memory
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
			// data.length is evaluated before the call, so a null array throws
			// NullPointerException straight to the caller on this path.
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
	 * @param psw
	 * @return
	 * @throws InvalidParameterException
	 * @throws NullPointerException
	 * 
	 */
	public synchronized boolean pscModify(byte[] psw) throws InvalidParameterException, NullPointerException {
		boolean ret = false;
		if (icCardReader != null) {
			// Like pscVerify, any nonzero status from the local reader becomes false.
			int result = icCardReader.updatePsc(mSlot, psw);
			if (result == 0)
				ret = true;
			else 
				ret = false;
		}else{
			try {
				Method method = clazz.getMethod("pscModify", byte[].class);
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
	 * get card user code
	 * 
	 * @return
	 * 
	 */
	public synchronized byte[] getUserCode() {
		// No local branch exists here, so this always goes through reflection; when clazz is null
		// the NullPointerException is caught and null is returned.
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
     * Matches on the wrapped exception's toString() text, so a class name or message containing
     * the word counts. The rethrown exception has no message or cause; anything else is only
     * printed, and the caller returns its default null or false.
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
			// Without a local reader, opening is left to CardReader.open(); otherwise the SLE4428
			// card type is opened on mSlot, and a CommonException turns into false.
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
