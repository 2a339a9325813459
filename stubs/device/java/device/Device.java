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
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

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
    private UsbPeer scanEngine;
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
     * A device with or without the service package installed (as a system package).
     */
    public static Device create(boolean servicePackage) {
        Context application = RuntimeEnvironment.getApplication();
        if (servicePackage) {
            PackageInfo info = new PackageInfo();
            info.packageName = SERVICE_PACKAGE;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = SERVICE_PACKAGE;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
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

    /** A code the scan engine reads; the USB scan engine sends it on its IN endpoint. */
    public void scan(byte[] code) {
        for (IDecodeReaderListener listener : scanListeners) {
            listener.onRecvData(code);
        }
        if (scanEngine != null) {
            scanEngine.send(code);
        }
    }

    /** Attaches the USB ID-card reader, with one of the reader's vendor and product id pairs. */
    public void attachIdReader(int vendorId, int productId, boolean permission) {
        attach("/dev/bus/usb/001/002", vendorId, productId, UsbConstants.USB_CLASS_VENDOR_SPEC, new IdReaderUsb(idModule), permission);
    }

    /** Attaches the USB contact-card reader (CCID class). */
    public void attachCardReader() {
        attach("/dev/bus/usb/001/003", 0x072F, 0x90CC, UsbConstants.USB_CLASS_CSCID, new CcidReaderUsb(this), true);
    }

    /** Attaches the USB scan engine (a USB serial device). */
    public void attachScanEngine() {
        scanEngine = new UsbPeer() {
            @Override
            protected void received(byte[] data) {
            }
        };
        attach("/dev/bus/usb/001/004", 0x1EAB, 0x0D22, UsbConstants.USB_CLASS_CDC_DATA, scanEngine, true);
    }

    /** A device with one interface of the class, with a bulk IN and a bulk OUT endpoint. */
    public void attach(String name, int vendorId, int productId, int interfaceClass, UsbPeer peer, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "stand-in", "stand-in", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbConnectionShadow.attach(device, peer);
        Shadows.shadowOf((UsbManager) getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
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
