/*
 * Switches power for a set of peripherals by forwarding each call, through reflection, to a
 * backend object chosen once in the constructor. Without the service package, the backend is
 * whatever the "PowerControl" system service returns, and its methods are looked up on a framework
 * manager class. With the package installed, the class is loaded from the com.common.service code
 * and instantiated with the caller's context. Every power method looks up a same-named method on
 * clazz and invokes it on owner under the instance lock. Failures become one of two numeric codes
 * instead of exceptions.
 */
package com.common.apiutil.powercontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PowerControl {
    /**
     * Class whose public methods are looked up by name on every call; it stays null if loading
     * fails, which later shows up as a caught NullPointerException and code 61447.
     */
    private Class clazz;
    /**
     * Receiver of every reflective call: either the system service object or an instance built
     * from the remote package; null when setup did not get that far.
     */
    private Object owner;

    public PowerControl(Context context){
        // Must run before any lookup, because the constructor and all power methods reach classes
        // outside this library through reflection.
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()) {
			try {
				// Methods are resolved on this manager class but invoked on the object
				// getSystemService returns, so that object has to be an instance of clazz for
				// invoke to accept it.
				clazz = Class.forName("com.common.sdk.power.PowerControlServiceManager");
                owner = context.getSystemService("PowerControl");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			try {
                // CONTEXT_INCLUDE_CODE gives the returned context a class loader able to load the
                // service package's classes; a missing package ends in NameNotFoundException and
                // leaves both fields null.
                Context remoteContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader remoteClassloader = remoteContext.getClassLoader();
                clazz = remoteClassloader.loadClass("com.common.service.power.PowerControl");
				Constructor[] constructors = clazz.getDeclaredConstructors();
				Constructor constructor = null;
				// Keeps the first declared constructor with exactly one parameter, which then
				// receives the context; if none has one parameter, the last in the array stays
				// selected, and an empty array leaves null for the handler below.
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
			} catch (NullPointerException e) {
				// A null constructor lands here and is reported as NoClassObjectsException; clazz
				// may already be set while owner stays null.
				new NoClassObjectsException().printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Calls fingerPrintPower(int) on owner with power passed unchanged. Returns the backend's
     * value, 61448 when the backend method itself threw, and 61447 when the call could not be
     * made: missing method, denied access, null clazz or owner, or a null result.
     */
    public int fingerPrintPower(int power){
    	int ret = 61447;
    	// Locking on this serialises all power calls made through one instance; the method lookup
    	// is repeated on each call and nothing is cached.
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("fingerPrintPower", int.class);
				// The Integer cast is followed by unboxing to int, so a null return raises
				// NullPointerException and ends as 61447.
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// InvocationTargetException wraps an exception thrown inside the backend method,
				// which is why 61448 separates backend failures from lookup or setup failures.
				ret = 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
	}
    
    /**
     * Same flow and return codes as fingerPrintPower, forwarding power to the backend's
     * idcardPower(int).
     */
    public int idcardPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("idcardPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
	}
    
    /**
     * Forwards to ethernetPower(int); a null owner, for example after a failed constructor, gives
     * 61447 without reaching the backend.
     */
    public int ethernetPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("ethernetPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to iccardPower(int); the initial 61447 is only returned as-is if no branch below
     * assigns ret.
     */
    public int iccardPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("iccardPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to psamcardPower(int) with the same lock and error mapping as the other
     * single-argument methods.
     */
    public int psamcardPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("psamcardPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to uhfPower(int); the backend's own return value is passed through without any
     * check of its range.
     */
    public int uhfPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("uhfPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to decodePower(int); a backend lacking this name gives NoSuchMethodException and
     * therefore 61447.
     */
    public int decodePower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("decodePower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to irisPower(int) under the same lock as every other power call.
     */
    public int irisPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("irisPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to pspPower(int); an exception thrown by the backend is printed and reported as
     * 61448.
     */
    public int pspPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("pspPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to usbCameraPower(int), mapping failures exactly as fingerPrintPower does.
     */
    public int usbCameraPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("usbCameraPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to zinkPower(int), with the same result codes.
     */
    public int zinkPower(int power){
    	int ret = 61447;
    	synchronized (this) {
			try {
				Method method = clazz.getMethod("zinkPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
    	return ret;
    }
    
    /**
     * Forwards to usbPower(int); the lock means it cannot overlap another power call on the same
     * instance.
     */
    public int usbPower(int power){
		int ret = 61447;
		synchronized (this) {
			try {
				Method method = clazz.getMethod("usbPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
		return ret;
    }

    /**
     * Forwards to usbNfcPower(int), with the same result codes.
     */
    public int usbNfcPower(int power){
		int ret = 61447;
		synchronized (this) {
			try {
				Method method = clazz.getMethod("usbNfcPower", int.class);
				ret = (Integer) method.invoke(owner, power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
		return ret;
	}

	/**
	 * The only two-argument method: it resolves miscPower(String, int) and passes device then
	 * power in that order. A backend with another signature gives NoSuchMethodException and 61447.
	 */
	public int miscPower(String device,int power){
		int ret = 61447;
		synchronized (this) {
			try {
				Method method = clazz.getMethod("miscPower", String.class,int.class);
				ret = (Integer) method.invoke(owner,device,power);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				ret = 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				ret = 61448;
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
				ret = 61447;
			}catch (NullPointerException e) {
				e.printStackTrace();
				ret = 61447;
			}
		}
		return ret;
	}
}
