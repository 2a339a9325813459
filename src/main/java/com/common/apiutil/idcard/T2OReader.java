/*
 * Gives apps one ID-card and IC-card reader API that runs on one of two back ends, chosen once in
 * the constructor. When the service package is installed, its reader class is loaded through that
 * package's class loader, and each call is looked up by name and parameter types and invoked
 * reflectively on a shared instance. Otherwise a local T2OUSBReader takes the calls that check for
 * it, and the other methods still try the reflective path. Card data and callbacks cross the
 * class-loader boundary by copying IdentityMsg fields one by one and by dynamic proxies. Caught
 * reflection failures and null pointers are printed and become false, null or a silent return
 * instead of being thrown.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IMultiReaderUpdateCallBack;
import com.common.callback.IMultiReaderUpdateCallBackHandler;
import com.common.entity.IdentityMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Every public method locks this instance, either as a synchronized method or a synchronized(this)
 * block, except readUIDTypeA(boolean, boolean), openReader(Context, int) and readCreditNum. Calls
 * through one T2OReader therefore run one at a time. The reader class and object are static,
 * though, so every instance built with the service present shares one remote reader, and the most
 * recent constructor replaces it.
 */
public class T2OReader {

	/**
	 * These two type codes are the only values openReader(Context, int) acts on; any other value
	 * makes it return false.
	 */
	public static final int T2OREADER_USB = 0; // USB 读卡器
	public static final int T2OREADER_SERIAL = 1; // 串口 读卡器
	/**
	 * Holds the reader class loaded from the service package. It stays null until some constructor
	 * loads it, and until then every reflective call fails with a NullPointerException that the
	 * catch blocks report.
	 */
	private static Class readerClass;
	/**
	 * Holds the instance made from readerClass with its no-argument constructor; each reflective
	 * invoke runs on it.
	 */
	private static Object readerObject;
	/**
	 * Non-null only when the service package is missing. Methods that check it route to it first
	 * and then never reach the reflective path.
	 */
	private T2OUSBReader t2OUSBReader;
	/**
	 * Starts as the caller's context and is replaced by the service package context when the
	 * service is present. Its class loader later loads IdentityMsg and the callback classes that
	 * the copies and proxies need.
	 */
	private Context mContext;
	public static final int ADD = 1;
	public static final int SUB = 2;
	
	/** CPU card */
	public static final int CPU = 2;
	/** KEY type is A */
	public static final int KEYA = 0;
	/** KEY type is B */
	public static final int KEYB = 1;
	
	/*
	 * Initialization Reader 
	 */
	public T2OReader(Context context) {
		// Runs before any class is loaded or any method is looked up by reflection in this
		// instance.
		SystemUtil.releaseReflectionLimit();
		mContext = context;
		// Without the service only the local reader is built. readerClass and readerObject then
		// keep whatever an earlier instance left, which is null if there was none.
		if(!SystemUtil.isInstallServiceApk()) {
			t2OUSBReader = new T2OUSBReader();
			return;
		}
		try {
			// CONTEXT_INCLUDE_CODE lets the returned context's class loader load the service
			// package's code, and CONTEXT_IGNORE_SECURITY allows loading that code into this
			// process. A missing package stops here with NameNotFoundException and leaves both
			// static fields unchanged.
			mContext = mContext.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader loader = mContext.getClassLoader();
			readerClass = loader.loadClass("com.telpo.tps550.api.idcard.T2OReader");
			// newInstance needs an accessible no-argument constructor. If it throws, readerClass
			// has already been replaced on the line above, while readerObject keeps its previous
			// value.
			readerObject = readerClass.newInstance();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A NullPointerException, such as one from a null context reaching
			// createPackageContext, is reported as the trace of a new NoClassObjectsException
			// instead of the original exception. Every method below handles it the same way.
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * Check The Serial Reader is IDReader
	 * 
	 * @return
	 */
	public boolean isSerialIDReader() {
		// Service-only, with no local branch. The service method it looks up is isSerialReader,
		// not a method named isSerialIDReader. With the local reader and no loaded service class,
		// this ends in the NullPointerException catch and returns false.
		synchronized (this) {
			try {
				Method method = readerClass.getMethod("isSerialReader");
				// The Boolean is unboxed on return. A null result would throw NullPointerException
				// inside the try and also end as false.
				return (Boolean) method.invoke(readerObject);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			// Reached after any caught exception. Because a negative answer from the service is
			// also false, callers cannot tell a failure from a no.
			return false;
		}
	}

	/**
	 * Check The Serial Reader is NFCReader
	 *
	 * @return
	 */
	public boolean isSerialNFCReader() {
		// Service-only like isSerialIDReader, but it looks up a service method of the same name.
		synchronized (this) {
			try {
				Method method = readerClass.getMethod("isSerialNFCReader");
				return (Boolean) method.invoke(readerObject);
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
	}

	public boolean isUSBReader(Context context) {
		synchronized (this) {
			// With the local reader this answers true without asking the device.
			if(t2OUSBReader != null) {
				return true;
			}
			try {
				// The caller's context is passed to the service method, not mContext.
				Method method = readerClass.getMethod("isUSBReader", Context.class);
				return (Boolean) method.invoke(readerObject, context);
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
	}
	
	/**
	 * open the reader
	 * 
	 * @return
	 */
	public boolean openReader() {
		synchronized (this) {
			try {
				// Service-only; openReader(Context) is the overload the local reader supports.
				// With the local reader present this returns false unless an earlier instance left
				// a service class loaded.
				Method method = readerClass.getMethod("openReader");
				return (Boolean) method.invoke(readerObject);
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
	}

	/**
	 * open the reader
	 * 
	 * @return
	 */
	public boolean openReader(String path) {
		synchronized (this) {
			try {
				// The path is handed unchanged to the service's openReader(String); there is no
				// local branch.
				Method method = readerClass.getMethod("openReader", String.class);
				return (Boolean) method.invoke(readerObject, path);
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
	}
	
	/**
	 * open the reader
	 * 
	 * @return
	 */
	public boolean openReader(Context context) {
		synchronized (this) {
			// The local reader opens with the caller's context, and its result is returned
			// directly.
			if(t2OUSBReader != null) {
				return t2OUSBReader.openReader(context);
			}
			try {
				Method method = readerClass.getMethod("openReader", Context.class);
				return (Boolean) method.invoke(readerObject, context);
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
	}

	/**
	 * Takes no lock itself; each branch calls a synchronized method, which takes the lock.
	 * Example: type 0 with the local reader opens it with context, and type 0 with the service
	 * calls the service's openReader(Context). Type 1 calls the service's no-argument openReader()
	 * even when a local reader exists, and type 5 returns false.
	 */
	public boolean openReader(Context context, int type) {
		if (type == T2OREADER_USB) {
			if (t2OUSBReader != null) {
				return t2OUSBReader.openReader(context);
			}
			return openReader(context);
		} else if (type == T2OREADER_SERIAL) {
			return openReader();
		}
		return false;
	}

	/**
	 * reset the idcard reader
	 * 
	 * @return
	 */
	public boolean resetModule() {
		// Service-only, so with the local reader alone this returns false.
		synchronized (this) {
			try {
				Method method = readerClass.getMethod("resetModule");
				return (Boolean) method.invoke(readerObject);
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
	}

	/**
	 * close the idcard reader
	 */
	public synchronized void closeReader() {
		// Returns nothing, so a failed close is visible only in the printed trace.
		if(t2OUSBReader != null) {
			t2OUSBReader.closeReader();
			return;
		}
		try {
			Method method = readerClass.getMethod("closeReader");
			// The service's return value, if any, is discarded.
			method.invoke(readerObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * find the ID Card
	 * 
	 * @return
	 */
	public boolean findIDCard() {
		synchronized (this) {
			// findIDCard, selectIDCard and readIDCard do not call each other here. Each forwards
			// one step to the active back end, so the caller drives the order.
			if(t2OUSBReader != null) {
				return t2OUSBReader.findIDCard();
			}
			try {
				Method method = readerClass.getMethod("findIDCard");
				return (Boolean) method.invoke(readerObject);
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
	}

	/**
	 * select card
	 * 
	 * @return
	 */
	public boolean selectIDCard() {
		synchronized (this) {
			// Forwards to the local reader's selectIDCard, or to the service method of that name.
			if(t2OUSBReader != null) {
				return t2OUSBReader.selectIDCard();
			}
			try {
				Method method = readerClass.getMethod("selectIDCard");
				return (Boolean) method.invoke(readerObject);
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
	}

	/**
	 * read the ID Card
	 * 
	 * @return
	 */
	public synchronized byte[] readIDCard() {
		// Returns the raw bytes from the active back end, or null after a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.readIDCard();
		}
		try {
			Method method = readerClass.getMethod("readIDCard");
			// The result is cast to byte[] without a copy, so the caller gets the array the back
			// end returned.
			return (byte[]) method.invoke(readerObject);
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
	 * read the ID Card
	 * 
	 * @return
	 */
	public byte[] readIDCard(boolean fingerprint) {
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.readIDCard(fingerprint);
			}
			try {
				// boolean.class matches a primitive boolean parameter; invoke unboxes the
				// autoboxed fingerprint argument.
				Method method = readerClass.getMethod("readIDCard", boolean.class);
				return (byte[]) method.invoke(readerObject, fingerprint);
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
	}

	/**
	 * find and select card, then read basic information
	 * 
	 * @return
	 */
	public synchronized IdentityMsg checkIDCard() {
		// The service returns its own IdentityMsg, a class with the same name loaded by a
		// different class loader. It cannot be cast to the local IdentityMsg, so it is read
		// through getters and copied into a local instance.
		if(t2OUSBReader != null) {
			return t2OUSBReader.checkIDCard();
		}
		try {
			// Created before the service call. After any caught failure it is dropped and null is
			// returned, never a partly filled message.
			IdentityMsg idMsg = new IdentityMsg();
			Method method = readerClass.getMethod("checkIDCard");
			// getMethod finds only public methods; setAccessible(true) is applied before the
			// invoke.
			method.setAccessible(true);
			// If the service returns null, the first getter invoke on a null target throws
			// NullPointerException. So a call where the service finds no card returns null from
			// this method.
			Object remoteMsg = method.invoke(readerObject);

			// Loaded through mContext, the service package context, so it names the same class the
			// service returned. This lookup and all 17 getter lookups are repeated on every call.
			Class identityMsgClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			Method getNameMethod = identityMsgClass.getMethod("getName");
			Method getSexMethod = identityMsgClass.getMethod("getSex");
			Method getNationMethod = identityMsgClass.getMethod("getNation");
			Method getBornMethod = identityMsgClass.getMethod("getBorn");
			Method getAddressMethod = identityMsgClass.getMethod("getAddress");
			Method getApartmentMethod = identityMsgClass.getMethod("getApartment");
			Method getPeriodMethod = identityMsgClass.getMethod("getPeriod");
			Method getNoMethod = identityMsgClass.getMethod("getNo");
			Method getHead_photoMethod = identityMsgClass.getMethod("getHead_photo");
			Method getCountryMethod = identityMsgClass.getMethod("getCountry");
			Method getCn_nameMethod = identityMsgClass.getMethod("getCn_name");
			Method getIdcard_versionMethod = identityMsgClass.getMethod("getIdcard_version");
			Method getCard_type = identityMsgClass.getMethod("getCard_type");
			Method getReserve = identityMsgClass.getMethod("getReserve");
			Method getPassNum = identityMsgClass.getMethod("getPassNum");
			Method getIssuesNum = identityMsgClass.getMethod("getIssuesNum");
			Method getCardSignal = identityMsgClass.getMethod("getCardSignal");
			// Seventeen fields are moved one to one: sixteen strings plus the head photo byte
			// array on the set call below.
			idMsg.setName((String) getNameMethod.invoke(remoteMsg));
			idMsg.setSex((String) getSexMethod.invoke(remoteMsg));
			idMsg.setNation((String) getNationMethod.invoke(remoteMsg));
			idMsg.setBorn((String) getBornMethod.invoke(remoteMsg));
			idMsg.setAddress((String) getAddressMethod.invoke(remoteMsg));
			idMsg.setApartment((String) getApartmentMethod.invoke(remoteMsg));
			idMsg.setPeriod((String) getPeriodMethod.invoke(remoteMsg));
			idMsg.setNo((String) getNoMethod.invoke(remoteMsg));
			idMsg.setHead_photo((byte[]) getHead_photoMethod.invoke(remoteMsg));
			idMsg.setCountry((String) getCountryMethod.invoke(remoteMsg));
			idMsg.setCn_name((String) getCn_nameMethod.invoke(remoteMsg));
			idMsg.setIdcard_version((String) getIdcard_versionMethod.invoke(remoteMsg));
			idMsg.setCard_type((String) getCard_type.invoke(remoteMsg));
			idMsg.setReserve((String) getReserve.invoke(remoteMsg));
			idMsg.setPassNum((String) getPassNum.invoke(remoteMsg));
			idMsg.setIssuesNum((String) getIssuesNum.invoke(remoteMsg));
			idMsg.setCardSignal((String) getCardSignal.invoke(remoteMsg));

			return idMsg;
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
		return null;
	}

	/**
	 * find and select card, then read basic information
	 * 
	 * @return
	 */
	public synchronized IdentityMsg checkIDCard(boolean fingerprint) {
		// Same as checkIDCard() except that the fingerprint flag is passed to the local or service
		// method.
		if(t2OUSBReader != null) {
			return t2OUSBReader.checkIDCard(fingerprint);
		}
		try {
			IdentityMsg idMsg = new IdentityMsg();
			Method method = readerClass.getMethod("checkIDCard", boolean.class);
			method.setAccessible(true);
			Object remoteMsg = method.invoke(readerObject, fingerprint);

			// Loaded and resolved again here rather than shared with the no-argument overload.
			Class identityMsgClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			Method getNameMethod = identityMsgClass.getMethod("getName");
			Method getSexMethod = identityMsgClass.getMethod("getSex");
			Method getNationMethod = identityMsgClass.getMethod("getNation");
			Method getBornMethod = identityMsgClass.getMethod("getBorn");
			Method getAddressMethod = identityMsgClass.getMethod("getAddress");
			Method getApartmentMethod = identityMsgClass.getMethod("getApartment");
			Method getPeriodMethod = identityMsgClass.getMethod("getPeriod");
			Method getNoMethod = identityMsgClass.getMethod("getNo");
			Method getHead_photoMethod = identityMsgClass.getMethod("getHead_photo");
			Method getCountryMethod = identityMsgClass.getMethod("getCountry");
			Method getCn_nameMethod = identityMsgClass.getMethod("getCn_name");
			Method getIdcard_versionMethod = identityMsgClass.getMethod("getIdcard_version");
			Method getCard_type = identityMsgClass.getMethod("getCard_type");
			Method getReserve = identityMsgClass.getMethod("getReserve");
			Method getPassNum = identityMsgClass.getMethod("getPassNum");
			Method getIssuesNum = identityMsgClass.getMethod("getIssuesNum");
			Method getCardSignal = identityMsgClass.getMethod("getCardSignal");
			idMsg.setName((String) getNameMethod.invoke(remoteMsg));
			idMsg.setSex((String) getSexMethod.invoke(remoteMsg));
			idMsg.setNation((String) getNationMethod.invoke(remoteMsg));
			idMsg.setBorn((String) getBornMethod.invoke(remoteMsg));
			idMsg.setAddress((String) getAddressMethod.invoke(remoteMsg));
			idMsg.setApartment((String) getApartmentMethod.invoke(remoteMsg));
			idMsg.setPeriod((String) getPeriodMethod.invoke(remoteMsg));
			idMsg.setNo((String) getNoMethod.invoke(remoteMsg));
			idMsg.setHead_photo((byte[]) getHead_photoMethod.invoke(remoteMsg));
			idMsg.setCountry((String) getCountryMethod.invoke(remoteMsg));
			idMsg.setCn_name((String) getCn_nameMethod.invoke(remoteMsg));
			idMsg.setIdcard_version((String) getIdcard_versionMethod.invoke(remoteMsg));
			idMsg.setCard_type((String) getCard_type.invoke(remoteMsg));
			idMsg.setReserve((String) getReserve.invoke(remoteMsg));
			idMsg.setPassNum((String) getPassNum.invoke(remoteMsg));
			idMsg.setIssuesNum((String) getIssuesNum.invoke(remoteMsg));
			idMsg.setCardSignal((String) getCardSignal.invoke(remoteMsg));

			return idMsg;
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
		return null;
	}

	/**
	 * check ID card or ic card
	 * 
	 * @param callBack
	 */
	public synchronized void checkID_IC(final ReadCallBack callBack) {
		// The local reader gets the caller's callBack directly, with no proxy or null check in
		// between.
		if(t2OUSBReader != null) {
			t2OUSBReader.checkID_IC(callBack);
			return;
		}
		try {
			// The service method declares the ReadCallBack of the service's own class loader, so
			// that class is looked up, and a proxy of it forwards to the wrapper below.
			Class<?> remoteCallBack = mContext.getClassLoader().loadClass(ReadCallBack.class.getName());
			// The lookup is by parameter type, so it succeeds only if the service declares
			// checkID_IC with the class loaded on the line above. That class name is taken from
			// the local ReadCallBack, so the service must contain a class with exactly that name.
			Method method = readerClass.getMethod("checkID_IC", remoteCallBack);
			// The proxy is defined in the service class loader and implements only the service's
			// ReadCallBack. Proxy.newProxyInstance sends every call on it to the
			// ReadCallBackHandler given as the invocation handler.
			method.invoke(readerObject, Proxy.newProxyInstance(mContext.getClassLoader(), new Class[]{remoteCallBack},
					new ReadCallBackHandler(new ReadCallBack() {
				
				// Each forwarder checks callBack for null, so a null argument is accepted and
				// results are dropped. These methods lock the anonymous object, not the T2OReader,
				// so they do not wait for the reader's lock.
				@Override
				public synchronized void checkIDSuccess(IdentityMsg baseMsg) {
					if(callBack != null) {
						callBack.checkIDSuccess(baseMsg);
					}
				}
				
				@Override
				public synchronized void checkIDfailed() {
					if(callBack != null) {
						callBack.checkIDfailed();
					}
				}
				
				@Override
				public synchronized void checkICSuccess(String data) {
					if(callBack != null) {
						callBack.checkICSuccess(data);
					}
				}
				
				@Override
				public synchronized void checkICfailed() {
					if(callBack != null) {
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
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the version
	 * 
	 * @return
	 */
	public synchronized String getVersion() {
		// Returns the version string from the active back end, or null after a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.getVersion();
		}
		try {
			Method method = readerClass.getMethod("getVersion");
			return (String) method.invoke(readerObject);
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
	 * get IDSam Num
	 * 
	 * @return
	 */
	public synchronized String getIDSam() {
		// Returns the local reader's value or the service's value for getIDSam; null means either
		// no value or a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.getIDSam();
		}
		try {
			Method method = readerClass.getMethod("getIDSam");
			return (String) method.invoke(readerObject);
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
	 * get the ID PhyAddr
	 * 
	 * @return
	 */
	public synchronized byte[] getIDPhyAddr() {
		// The physical address bytes come back uncopied from the active back end, or null after a
		// caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.getIDPhyAddr();
		}
		try {
			Method method = readerClass.getMethod("getIDPhyAddr");
			return (byte[]) method.invoke(readerObject);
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
	 * to get ID Card head photo
	 * 
	 * @param data
	 * @return
	 */
	public synchronized byte[] getIDImage(IdentityMsg data) {
		// Reverse of checkIDCard: the caller's local IdentityMsg is rebuilt as the service's class
		// so that the service method accepts it as its parameter.
		if(t2OUSBReader != null) {
			return t2OUSBReader.getIDImage(data);
		}
		try {
			Class identityMsgClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			Method method = readerClass.getMethod("getIDImage", identityMsgClass);
			// newInstance needs the service IdentityMsg to have an accessible no-argument
			// constructor. Otherwise InstantiationException or IllegalAccessException is caught
			// and null is returned.
			Object remoteMsg = identityMsgClass.newInstance();
			Method setNameMethod = identityMsgClass.getMethod("setName", String.class);
			Method setSexMethod = identityMsgClass.getMethod("setSex", String.class);
			Method setNationMethod = identityMsgClass.getMethod("setNation", String.class);
			Method setBornMethod = identityMsgClass.getMethod("setBorn", String.class);
			Method setAddressMethod = identityMsgClass.getMethod("setAddress", String.class);
			Method setApartmentMethod = identityMsgClass.getMethod("setApartment", String.class);
			Method setPeriodMethod = identityMsgClass.getMethod("setPeriod", String.class);
			Method setNoMethod = identityMsgClass.getMethod("setNo", String.class);
			Method setHead_photoMethod = identityMsgClass.getMethod("setHead_photo", byte[].class);
			Method setCountryMethod = identityMsgClass.getMethod("setCountry", String.class);
			Method setCn_nameMethod = identityMsgClass.getMethod("setCn_name", String.class);
			Method setIdcard_versionMethod = identityMsgClass.getMethod("setIdcard_version", String.class);
			Method setCard_type = identityMsgClass.getMethod("setCard_type", String.class);
			Method setReserve = identityMsgClass.getMethod("setReserve", String.class);
			Method setPassNum = identityMsgClass.getMethod("setPassNum", String.class);
			Method setIssuesNum = identityMsgClass.getMethod("setIssuesNum", String.class);
			Method setCardSignal = identityMsgClass.getMethod("setCardSignal", String.class);
			// A null data fails here with NullPointerException, which the catch turns into null.
			// Null field values inside data are passed to the setters as they are.
			setNameMethod.invoke(remoteMsg, data.getName());
			setSexMethod.invoke(remoteMsg, data.getSex());
			setNationMethod.invoke(remoteMsg, data.getNation());
			setBornMethod.invoke(remoteMsg, data.getBorn());
			setAddressMethod.invoke(remoteMsg, data.getAddress());
			setApartmentMethod.invoke(remoteMsg, data.getApartment());
			setPeriodMethod.invoke(remoteMsg, data.getPeriod());
			setNoMethod.invoke(remoteMsg, data.getNo());
			setHead_photoMethod.invoke(remoteMsg, data.getHead_photo());
			setCountryMethod.invoke(remoteMsg, data.getCountry());
			setCn_nameMethod.invoke(remoteMsg, data.getCn_name());
			setIdcard_versionMethod.invoke(remoteMsg, data.getIdcard_version());
			setCard_type.invoke(remoteMsg, data.getCard_type());
			setReserve.invoke(remoteMsg, data.getReserve());
			setPassNum.invoke(remoteMsg, data.getPassNum());
			setIssuesNum.invoke(remoteMsg, data.getIssuesNum());
			setCardSignal.invoke(remoteMsg, data.getCardSignal());
			// The argument array is built explicitly so that remoteMsg is passed as the single
			// parameter.
			return (byte[]) method.invoke(readerObject, new Object[] { remoteMsg });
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
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Bitmap is a platform class that both class loaders share, so the service result can be cast
	 * directly, unlike IdentityMsg.
	 */
	public Bitmap decodeIDImage(byte[] data) {
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.decodeIDImage(data);
			}
			try {
				Method method = readerClass.getMethod("decodeIDImage", byte[].class);
				// Wrapping data in an Object[] makes the byte array one argument. A null data is
				// passed on as a null argument.
				return (Bitmap) method.invoke(readerObject, new Object[] {data});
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
	}
	
	/**
	 * Service-only: there is no local branch, so with only the local reader this returns null.
	 */
	public Bitmap old32DecodeIDImage(byte[] data) {
		synchronized (this) {
			try {
				Method method = readerClass.getMethod("old32DecodeIDImage", byte[].class);
				return (Bitmap) method.invoke(readerObject, new Object[] {data});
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
	}

	/**
	 * to get ID Card finger data
	 * 
	 * @param data
	 * @return
	 */
	public synchronized byte[] getIDFinger(IdentityMsg data) {
		// Follows the same copy-in path as getIDImage, but calls the service's getIDFinger.
		if(t2OUSBReader != null) {
			return t2OUSBReader.getIDFinger(data);
		}
		try {
			// The service IdentityMsg class is loaded again here rather than reused from
			// getIDImage.
			Class identityMsgClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			Method method = readerClass.getMethod("getIDFinger", identityMsgClass);
			Object remoteMsg = identityMsgClass.newInstance();
			Method setNameMethod = identityMsgClass.getMethod("setName", String.class);
			Method setSexMethod = identityMsgClass.getMethod("setSex", String.class);
			Method setNationMethod = identityMsgClass.getMethod("setNation", String.class);
			Method setBornMethod = identityMsgClass.getMethod("setBorn", String.class);
			Method setAddressMethod = identityMsgClass.getMethod("setAddress", String.class);
			Method setApartmentMethod = identityMsgClass.getMethod("setApartment", String.class);
			Method setPeriodMethod = identityMsgClass.getMethod("setPeriod", String.class);
			Method setNoMethod = identityMsgClass.getMethod("setNo", String.class);
			Method setHead_photoMethod = identityMsgClass.getMethod("setHead_photo", byte[].class);
			Method setCountryMethod = identityMsgClass.getMethod("setCountry", String.class);
			Method setCn_nameMethod = identityMsgClass.getMethod("setCn_name", String.class);
			Method setIdcard_versionMethod = identityMsgClass.getMethod("setIdcard_version", String.class);
			Method setCard_type = identityMsgClass.getMethod("setCard_type", String.class);
			Method setReserve = identityMsgClass.getMethod("setReserve", String.class);
			Method setPassNum = identityMsgClass.getMethod("setPassNum", String.class);
			Method setIssuesNum = identityMsgClass.getMethod("setIssuesNum", String.class);
			Method setCardSignal = identityMsgClass.getMethod("setCardSignal", String.class);
			setNameMethod.invoke(remoteMsg, data.getName());
			setSexMethod.invoke(remoteMsg, data.getSex());
			setNationMethod.invoke(remoteMsg, data.getNation());
			setBornMethod.invoke(remoteMsg, data.getBorn());
			setAddressMethod.invoke(remoteMsg, data.getAddress());
			setApartmentMethod.invoke(remoteMsg, data.getApartment());
			setPeriodMethod.invoke(remoteMsg, data.getPeriod());
			setNoMethod.invoke(remoteMsg, data.getNo());
			setHead_photoMethod.invoke(remoteMsg, data.getHead_photo());
			setCountryMethod.invoke(remoteMsg, data.getCountry());
			setCn_nameMethod.invoke(remoteMsg, data.getCn_name());
			setIdcard_versionMethod.invoke(remoteMsg, data.getIdcard_version());
			setCard_type.invoke(remoteMsg, data.getCard_type());
			setReserve.invoke(remoteMsg, data.getReserve());
			setPassNum.invoke(remoteMsg, data.getPassNum());
			setIssuesNum.invoke(remoteMsg, data.getIssuesNum());
			setCardSignal.invoke(remoteMsg, data.getCardSignal());
			return (byte[]) method.invoke(readerObject, new Object[] { remoteMsg });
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
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * API for send APDU command to IC
	 */
	public byte[] sendAPDU(byte[] data) {
		// APDU bytes pass through unchanged. A null reply and a caught failure both come back as
		// null, so callers cannot tell them apart.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.sendAPDU(data);
			}
			try {
				Method method = readerClass.getMethod("sendAPDU", byte[].class);
				return (byte[]) method.invoke(readerObject, new Object[] { data });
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
	}

	/**
	 * read TYPE A card UID
	 */
	public synchronized String readUIDTypeA() {
		// Returns the UID string from the active back end, or null after a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.readUIDTypeA();
		}
		try {
			Method method = readerClass.getMethod("readUIDTypeA");
			return (String) method.invoke(readerObject);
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
	 * Read TYPE A UID
	 * 
	 * @param carry
	 * @param del
	 * @return
	 */
	public String[] readUIDTypeA(boolean carry, boolean del) {
		// Takes no lock of its own, unlike the other readUIDTypeA overloads.
		if(t2OUSBReader != null) {
			// The local reader has no two-flag variant. carry and del are ignored, and the
			// no-argument read is wrapped in a one-element array, which holds null when that read
			// fails.
			return new String[]{t2OUSBReader.readUIDTypeA()};
		}
		try {
			Method method = readerClass.getMethod("readUIDTypeA", boolean.class, boolean.class);
			// On the service path the result is cast to String[] as returned, so its length is
			// whatever the service gives.
			return (String[]) method.invoke(readerObject, carry, del);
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
	 * read TYPE A card UID
	 */
	public String readUIDTypeA(boolean automatic) {
		synchronized (this) {
			if(t2OUSBReader != null) {
				// The automatic flag goes to the local reader's one-argument overload.
				return t2OUSBReader.readUIDTypeA(automatic);
			}
			try {
				Method method = readerClass.getMethod("readUIDTypeA", boolean.class);
				return (String) method.invoke(readerObject, automatic);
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
	}

	/**
	 * read TYPE A card UID
	 */
	public synchronized String readUIDTypeA(int delay) {
		// Example: readUIDTypeA(500) on the service path becomes readUIDTypeA(500, true), so
		// automatic defaults to true. The synchronized block in that overload re-enters the lock
		// this method already holds.
		if(t2OUSBReader != null) {
			return t2OUSBReader.readUIDTypeA(delay);
		}
		return readUIDTypeA(delay, true);
	}

	public String readUIDTypeA(int delay, boolean automatic) {
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.readUIDTypeA(delay, automatic);
			}
			try {
				// int.class and boolean.class match primitive parameters; invoke unboxes delay and
				// automatic.
				Method method = readerClass.getMethod("readUIDTypeA", int.class, boolean.class);
				return (String) method.invoke(readerObject, delay, automatic);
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
	}

	/**
	 * password check TYPE A
	 * 
	 * @param block
	 *            sector
	 * @param password
	 * @return
	 */
	public boolean passwordCheckTypeA(String block, String password) {
		synchronized (this) {
			// block and password are passed as strings to either back end without parsing or
			// validation here.
			if(t2OUSBReader != null) {
				return t2OUSBReader.passwordCheckTypeA(block, password);
			}
			try {
				Method method = readerClass.getMethod("passwordCheckTypeA", String.class, String.class);
				return (Boolean) method.invoke(readerObject, block, password);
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
	}

	/**
	 * use the extra cmd
	 * 
	 * @param passwordType
	 *            : KEYA,KEYB,CPU
	 * @return
	 */
	public boolean passwordCheckTypeA(String block, String password, int passwordType) {
		// passwordType is passed through unchanged; this class defines KEYA as 0, KEYB as 1 and
		// CPU as 2 for it.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.passwordCheckTypeA(block, password, passwordType);
			}
			try {
				Method method = readerClass.getMethod("passwordCheckTypeA", String.class, String.class, int.class);
				return (Boolean) method.invoke(readerObject, block, password, passwordType);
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
	}

	/**
	 * read TYPE A card data,used after password check
	 * 
	 * @return
	 */
	public synchronized String readDataTYPEA() {
		// Returns the string from the active back end, or null after a caught failure; nothing
		// here checks that a password check came first.
		if(t2OUSBReader != null) {
			return t2OUSBReader.readDataTYPEA();
		}
		try {
			Method method = readerClass.getMethod("readDataTYPEA");
			return (String) method.invoke(readerObject);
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
	 * Add and Subtract
	 * 
	 * @param block
	 * @param description
	 * @return
	 */
	public boolean addSubCommand(int block, String description) {
		// block is an int here, while passwordCheckTypeA takes the block as a String; both are
		// passed through unchanged.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.addSubCommand(block, description);
			}
			try {
				Method method = readerClass.getMethod("addSubCommand", int.class, String.class);
				return (Boolean) method.invoke(readerObject, block, description);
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
	}

	/**
	 * read wallet info
	 * 
	 * @return
	 */
	public synchronized String readWalletCommand() {
		// Returns the wallet string from the active back end, or null after a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.readWalletCommand();
		}
		try {
			Method method = readerClass.getMethod("readWalletCommand");
			return (String) method.invoke(readerObject);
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
	 * write new wallet info
	 * 
	 * @param data
	 * @return
	 */
	public boolean writeWalletCommand(String data) {
		// data goes to the active back end unchanged; false covers both a refused write and a
		// caught failure.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.writeWalletCommand(data);
			}
			try {
				Method method = readerClass.getMethod("writeWalletCommand", String.class);
				return (Boolean) method.invoke(readerObject, data);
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
	}

	/**
	 * change password
	 * 
	 * @param password
	 * @return
	 */
	public boolean changePassword(String password) {
		// Forwards the new password unchanged; false covers both a refusal and a caught failure.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.changePassword(password);
			}
			try {
				Method method = readerClass.getMethod("changePassword", String.class);
				return (Boolean) method.invoke(readerObject, password);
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
	}

	/**
	 * write new data
	 * 
	 * @param data
	 * @return
	 */
	public boolean writeDataTypeA(String data) {
		// Forwards data unchanged to writeDataTypeA on the active back end.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.writeDataTypeA(data);
			}
			try {
				Method method = readerClass.getMethod("writeDataTypeA", String.class);
				return (Boolean) method.invoke(readerObject, data);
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
	}

	/**
	 * update the serial module, callback gets the upgrade result
	 */
	public synchronized void serialModuleUpdate(final T2OReaderCallBack callBack) {
		// Service-only. With the local reader, or with no loaded service class, the
		// ClassNotFoundException or NullPointerException catch ends it, and the callback is never
		// called.
		try {
			// The service takes its own T2OReaderCallBack, as in MultiReader.moduleUpdate, so it gets
			// a proxy. As in checkID_IC, the wrapper allows a null callBack and forwards only when
			// one is set.
			Class<?> remoteCallBack = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReaderCallBack");
			// Resolved with the service's T2OReaderCallBack class loaded on the line above, so the
			// parameter type matches the service's own interface.
			Method method = readerClass.getMethod("serialModuleUpdate", remoteCallBack);
			method.invoke(readerObject, Proxy.newProxyInstance(mContext.getClassLoader(), new Class[]{remoteCallBack},
					new IMultiReaderUpdateCallBackHandler(new IMultiReaderUpdateCallBack() {
				
				@Override
				public synchronized void updateComplete(boolean isSuccess) {
					if(callBack != null) {
						callBack.updateComplete(isSuccess);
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
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * To update USB module
	 * 
	 * @param context
	 */
	public boolean usbModuleUpdate(Context context) {
		// The caller's context, not mContext, goes to either back end.
		synchronized (this) {
			if(t2OUSBReader != null) {
				return t2OUSBReader.usbModuleUpdate(context);
			}
			try {
				Method method = readerClass.getMethod("usbModuleUpdate", Context.class);
				return (Boolean) method.invoke(readerObject, context);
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
	}

	/**
	 * get bin file info
	 * 
	 * @return
	 */
	public synchronized byte[] decodeProjectBin() {
		// Returns the bytes from the active back end, or null after a caught failure.
		if(t2OUSBReader != null) {
			return t2OUSBReader.decodeProjectBin();
		}
		try {
			Method method = readerClass.getMethod("decodeProjectBin");
			return (byte[]) method.invoke(readerObject);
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
	 * To get Bank Number
	 * 
	 * @return
	 */
	public String readCreditNum() {
		// Service-only and takes no lock, so it can run while another call holds this reader's
		// lock. With only the local reader it returns null.
		try {
			Method method = readerClass.getMethod("readCreditNum");
			return (String) method.invoke(readerObject);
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
}
