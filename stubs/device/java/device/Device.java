/*
 * Stand-in for the card terminal itself (the device, not part of the library): a Context round the
 * Robolectric application that answers the device's system services, and gives the service
 * package com.common.service, when it is installed, through createPackageContext. The service
 * package's classes (stubs/service) are compiled apart and loaded by their own class loader: its
 * own classes first, everything else from the app.
 */
package device;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.callback.IDecodeReaderListener;
import com.common.sdk.can.CanServiceManager;
import com.common.sdk.power.PowerControlServiceManager;
import com.common.sdk.subscreen.SubScreenServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device extends ContextWrapper {
    public static final String SERVICE_PACKAGE = "com.common.service";
    private static ClassLoader serviceLoader;
    private static Device current;
    public final IdModule idModule = new IdModule();
    /** The card on the NFC reader: an M1Card or a SmartCard. */
    public Object nfcCard;
    /** The memory card in the contact card slot. */
    public MemoryCard memoryCard;
    /** The smart cards in the contact card slot (0) and the PSAM slots (1 to 8). */
    public final SmartCard[] smartCards = new SmartCard[9];
    /** Whoever listens to the scan engine: the service package's readers while open. */
    public final List<IDecodeReaderListener> scanListeners = new CopyOnWriteArrayList<>();
    public final CanServiceManager can = new CanServiceManager();
    public final SubScreenServiceManager subScreen = new SubScreenServiceManager();
    public final PowerControlServiceManager power = new PowerControlServiceManager();

    private Device(Context base) {
        super(base);
    }

    /**
     * A device with or without the service package installed.
     */
    public static Device create(boolean servicePackage) {
        Context application = RuntimeEnvironment.getApplication();
        if (servicePackage) {
            PackageInfo info = new PackageInfo();
            info.packageName = SERVICE_PACKAGE;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = SERVICE_PACKAGE;
            Shadows.shadowOf(application.getPackageManager()).installPackage(info);
        } else {
            Shadows.shadowOf(application.getPackageManager()).removePackage(SERVICE_PACKAGE);
        }
        current = new Device(application);
        return current;
    }

    /** The device made last, for the service package's classes that get no Context. */
    public static Device current() {
        return current;
    }

    /** A code the scan engine reads. */
    public void scan(byte[] code) {
        for (IDecodeReaderListener listener : scanListeners) {
            listener.onRecvData(code);
        }
    }

    @Override
    public Object getSystemService(String name) {
        switch (name) {
            case "CanService":
                return can;
            case "SubScreen":
                return subScreen;
            case "PowerControl":
                return power;
            default:
                return super.getSystemService(name);
        }
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (!SERVICE_PACKAGE.equals(packageName)) {
            return super.createPackageContext(packageName, flags);
        }
        getPackageManager().getPackageInfo(packageName, 0);
        return new ContextWrapper(this) {
            @Override
            public ClassLoader getClassLoader() {
                return serviceLoader();
            }

            @Override
            public String getPackageCodePath() {
                return "/data/app/" + SERVICE_PACKAGE + "/base.apk";
            }
        };
    }

    private static synchronized ClassLoader serviceLoader() {
        if (serviceLoader == null) {
            try {
                URL classes = new File("target/service-classes").toURI().toURL();
                serviceLoader = new URLClassLoader(new URL[]{classes}, Device.class.getClassLoader()) {
                    @Override
                    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                        Class<?> c = findLoadedClass(name);
                        if (c == null) {
                            try {
                                c = findClass(name);
                            } catch (ClassNotFoundException e) {
                                return super.loadClass(name, resolve);
                            }
                        }
                        return c;
                    }
                };
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return serviceLoader;
    }
}
