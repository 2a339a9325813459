/*
 * Stand-in for a USB device's side of its bulk endpoints (the device, not part of the library):
 * what the host writes is handed to received; what the device sends waits for the host's reads.
 */
package device;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class UsbPeer {
    private final LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<>();

    /** Takes what the host wrote to the OUT endpoint. */
    protected abstract void received(byte[] data);

    /** Queues data for the IN endpoint, as one transfer. */
    protected void send(byte[] data) {
        toHost.add(data);
    }

    /** One IN transfer of at most max bytes; null when nothing came within timeout. */
    byte[] take(int max, int timeout) {
        try {
            byte[] data = toHost.poll(timeout, TimeUnit.MILLISECONDS);
            if (data != null && data.length > max) {
                toHost.addFirst(Arrays.copyOfRange(data, max, data.length));
                data = Arrays.copyOf(data, max);
            }
            return data;
        } catch (InterruptedException e) {
            return null;
        }
    }
}
