/*
 * Stand-in for Android's UsbDeviceConnection (a Robolectric shadow, not part of the library): the
 * stock shadow cannot read from an IN endpoint with bulkTransfer. Each connection routes its bulk
 * transfers to the stand-in USB device attached under its device's name.
 */
package device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow {
    private static final Map<String, UsbPeer> peers = new HashMap<>();
    private UsbPeer peer;

    static void attach(UsbDevice device, UsbPeer peer) {
        peers.put(device.getDeviceName(), peer);
    }

    @Implementation
    protected void __constructor__(UsbDevice device) {
        peer = peers.get(device.getDeviceName());
    }

    /**
     * Always true here, whatever the interface or force flag; on Android, claiming can fail and
     * give false.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    /**
     * Empty here, so transfers still reach the peer afterwards; Android releases the connection on
     * close.
     */
    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            peer.received(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        byte[] data = peer.take(length, timeout);
        if (data == null) {
            return -1;
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        return data.length;
    }
}
