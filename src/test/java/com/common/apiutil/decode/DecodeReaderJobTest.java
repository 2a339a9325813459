/*
 * Drives DecodeReader through its two routes. One is a USB scan engine attached to a device
 * without the service package, where results are awaited through blocking queues. The other is the
 * service package, where scans reach the listener before scan returns, so a plain list is enough.
 * Both routes must reject a second open and a second close with -1, stop delivering after close,
 * and answer cmdConfig after close with 0xF007.
 */
package com.common.apiutil.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.callback.IDecodeReaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DecodeReaderJobTest {

    /**
     * Shared with HardReaderJobTest. Each delivery is turned into a String with the default
     * charset, so only text scans compare cleanly.
     */
    static IDecodeReaderListener collect(final List<String> codes) {
        return new IDecodeReaderListener() {
            @Override
            public void onRecvData(byte[] data) {
                codes.add(new String(data));
            }
        };
    }

    @Test
    public void throughUsbScanEngine() throws Exception {
        Device device = Device.create(false);
        // Without this engine open fails with -1, as noScanEngine shows.
        device.attachScanEngine();
        DecodeReader reader = new DecodeReader(device);
        final BlockingQueue<byte[]> codes = new LinkedBlockingQueue<>();
        reader.setDecodeReaderListener(new IDecodeReaderListener() {
            @Override
            public void onRecvData(byte[] data) {
                codes.add(data);
            }
        });
        assertEquals(0, reader.open(0));
        // A second open while the reader is already open fails instead of reopening.
        assertEquals(-1, reader.open(0));
        device.scan("6901234567892".getBytes());
        // Non-text bytes, including 0, 0xFF and CR LF, arrive byte for byte, so line endings are
        // not stripped.
        device.scan(new byte[]{0, (byte) 0xFF, 13, 10});
        // poll waits up to five seconds because on this route delivery is awaited rather than
        // assumed to be done when scan returns.
        assertArrayEquals("6901234567892".getBytes(), codes.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{0, (byte) 0xFF, 13, 10}, codes.poll(5, TimeUnit.SECONDS));
        final BlockingQueue<byte[]> later = new LinkedBlockingQueue<>();
        // A listener swapped in while the reader is open receives the next scan without a reopen.
        reader.setDecodeReaderListener(new IDecodeReaderListener() {
            @Override
            public void onRecvData(byte[] data) {
                later.add(data);
            }
        });
        device.scan("third".getBytes());
        assertArrayEquals("third".getBytes(), later.poll(5, TimeUnit.SECONDS));
        assertEquals(0, reader.close());
        device.scan("after close".getBytes());
        // The pause gives a late delivery time to arrive, so the empty poll below shows that close
        // stopped the reading.
        Thread.sleep(300);
        assertNull(later.poll());
        assertEquals(-1, reader.close());
        assertEquals(0xF007, reader.cmdConfig(new byte[]{1}));
    }

    @Test
    public void noScanEngine() {
        assertEquals(-1, new DecodeReader(Device.create(false)).open(0));
    }

    @Test
    public void throughServicePackage() {
        Device device = Device.create(true);
        DecodeReader reader = new DecodeReader(device);
        List<String> codes = new ArrayList<>();
        reader.setDecodeReaderListener(collect(codes));
        assertEquals(0, reader.open(0));
        assertEquals(-1, reader.open(0));
        device.scan("6901234567892".getBytes());
        device.scan("second".getBytes());
        assertEquals(0, reader.close());
        device.scan("after close".getBytes());
        // Scans on this route are delivered before scan returns, so the list is checked directly;
        // the scan made after close is absent.
        assertEquals(List.of("6901234567892", "second"), codes);
        assertEquals(-1, reader.close());
        assertEquals(0xF007, reader.cmdConfig(new byte[]{1}));
    }
}
