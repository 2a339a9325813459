/*
 * Drives a secondary display through a class reached by reflection, choosing its source at
 * construction time. When the service package is not installed, it loads a class by name from the
 * app's own class path and uses a system service obtained from the context as the target instance;
 * otherwise it loads a class from the service package and constructs it with the caller's context.
 * Every public method then looks up a same-named method on that class and invokes it on the stored
 * instance inside a lock on this object. Int-returning methods report failures through two fixed
 * codes instead of throwing.
 */
package com.common.apiutil.lcd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimpleSubLcd {
    private Context mContext;
    /**
     * Static, so constructing another SimpleSubLcd replaces the class and target used by every
     * existing instance, while each instance's synchronized blocks lock only itself.
     */
    private static Class clazz;
    private static Object owner;
    
    public SimpleSubLcd(Context context){
        SystemUtil.releaseReflectionLimit();
        mContext = context;
        // Without the service package, the class and the target object come from two separate
        // lookups, so an exception in either leaves the corresponding static field at its earlier
        // value, or null on first use.
        if(!SystemUtil.isInstallServiceApk()){
            try {
                clazz = Class.forName("com.common.sdk.subscreen.SubScreenServiceManager");
			    // The object returned for the "SubScreen" service name becomes the receiver for
			    // all reflective calls, so it must be an instance of the class loaded just above.
			    owner = context.getSystemService("SubScreen");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // mContext is replaced with the service package's context here only so its class
                // loader can load the class; the constructor below still receives the caller's
                // original context.
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
                clazz = mContext.getClassLoader().loadClass("com.common.sdk.lcd.SimpleSubLcd");
                Constructor[] construct = clazz.getDeclaredConstructors();
                Constructor con = null;
                // Takes the first constructor with exactly one parameter, falling back to the last
                // one examined; an empty array leaves con null and the resulting
                // NullPointerException is reported as NoClassObjectsException.
                for (int i = 0; i < construct.length; i++) {
                    con = construct[i];
                    if(con.getGenericParameterTypes().length==1) break;
                }
                owner = con.newInstance(context);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the remote result unchanged on success; 61448 when the remote init itself throws,
     * and 61447 for a missing method, an access failure or a null class, receiver or result.
     */
    public int init() {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("init", new Class[]{});
                // Casting the Object result to int unboxes it, so a null return throws
                // NullPointerException and yields 61447 rather than a value.
                return (int) method.invoke(owner, new Object[]{});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    /**
     * Every failure, including one thrown by the remote release, is only printed, so callers
     * cannot tell whether release took effect.
     */
    public synchronized void release() {
        try {
            Method method = clazz.getMethod("release", new Class[]{});
            method.invoke(owner, new Object[]{});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Each show overload selects its remote method by exact parameter types, so the target class
     * must declare a show with the same signature or the call returns 61447.
     */
    public int show(String char_sequence) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("show", new Class[]{String.class});
                return (int) method.invoke(owner, new Object[]{char_sequence});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    public int show(Bitmap image) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("show", new Class[]{Bitmap.class});
                return (int) method.invoke(owner, new Object[]{image});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    /**
     * start and len are passed through unchecked; any range checking is left to the remote method,
     * whose exceptions come back as 61448.
     */
    public int show(Bitmap image, int start, int len) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("show", new Class[]{Bitmap.class, int.class, int.class});
                return (int) method.invoke(owner, new Object[]{image, start, len});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    /**
     * A failure gives 61447 or 61448, which callers cannot tell apart from a real height of that
     * size by the return type alone.
     */
    public int getScreenHeight() {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("getScreenHeight", new Class[]{});
                return (int) method.invoke(owner, new Object[]{});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    public int getScreenWidth() {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("getScreenWidth", new Class[]{});
                return (int) method.invoke(owner, new Object[]{});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }

    /**
     * Any failure, and a null remote result, both end with the empty string being returned.
     */
    public synchronized String getVersion() {
        try {
            Method method = clazz.getMethod("getVersion", new Class[]{});
            return (String) method.invoke(owner, new Object[]{});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The path is forwarded as is, and a null path is passed to the remote method rather than
     * rejected here.
     */
    public int update(String path) {
        synchronized (this) {
            try {
                Method method = clazz.getMethod("update", new Class[]{String.class});
                return (int) method.invoke(owner, new Object[]{path});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 61447;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 61447;
            }catch (NullPointerException e){
                e.printStackTrace();
                return 61447;
            }
        }
    }
}
