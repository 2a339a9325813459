/*
 * Wraps one opened USB device connection together with a claimed interface and that interface's
 * bulk IN and OUT endpoints. open walks every attached device and interface and stops at the first
 * one the Matcher accepts. It either returns a channel for that interface or null, and never goes
 * on to a later match. write and read each make one synchronous bulk transfer on the held
 * connection. close releases the interface before it closes the connection, and the channel is not
 * used after that.
 */
package com.common.apiutil.util;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The bulk endpoints of one claimed USB interface: what the library's local drivers talk through.
 */
public class UsbChannel {

    /**
     * Picks the device and interface a driver speaks to.
     */
    public interface Matcher {
        /**
         * Called for each interface of each attached device, in the order the device list gives
         * them, until it first returns true.
         */
        boolean matches(UsbDevice device, UsbInterface usbInterface);
    }

    /**
     * Owned by this channel and released only in close.
     */
    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint in;
    /**
     * Can be null when the interface has no bulk OUT endpoint, because open does not reject that
     * case.
     */
    private final UsbEndpoint out;

    private UsbChannel(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.in = in;
        this.out = out;
    }

    /**
     * Opens the first attached interface that matches. Returns null when none matches, when that
     * interface has no bulk IN endpoint, when the app has no permission for its device, or when it
     * cannot be opened.
     */
    public static UsbChannel open(Context context, Matcher matcher) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (!matcher.matches(device, usbInterface)) {
                    continue;
                }
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    // Interrupt, isochronous and control endpoints are skipped, so only bulk
                    // endpoints are kept.
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    // When an interface has several bulk endpoints in one direction, the last one
                    // listed is the one kept.
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
                // Permission is only checked here and never requested, so a device without granted
                // permission gives null.
                if (in == null || !manager.hasPermission(device)) {
                    return null;
                }
                UsbDeviceConnection connection = manager.openDevice(device);
                // Passing true as the force flag lets the claim take the interface from a kernel
                // driver bound to it.
                if (connection == null || !connection.claimInterface(usbInterface, true)) {
                    return null;
                }
                return new UsbChannel(connection, usbInterface, in, out);
            }
        }
        return null;
    }

    public int write(byte[] data, int timeout) {
        // Sends the whole array in one bulk OUT transfer and returns the byte count sent or a
        // negative value, as bulkTransfer does. The timeout is in milliseconds.
        return connection.bulkTransfer(out, data, data.length, timeout);
    }

    /**
     * One bulk IN transfer into buffer from offset; the count read, or a negative value on timeout
     * or error.
     */
    public int read(byte[] buffer, int offset, int timeout) {
        // The length is the room left after the offset: a 64-byte buffer read at offset 10 takes
        // at most 54 bytes.
        return connection.bulkTransfer(in, buffer, offset, buffer.length - offset, timeout);
    }

    public void close() {
        // The interface is released while the connection is still open, because releasing it needs
        // that connection.
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
