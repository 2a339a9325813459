/*
 * Walks HardReader's lifecycle with the service package present. open must fail until the static
 * powerOn succeeds, and a second open or a second close throws CommonException. Each scan reaches
 * the listener, is kept for get, and posts one message to the Handler given to the constructor.
 * powerOff succeeds after close.
 */
package com.common.apiutil.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.common.apiutil.CommonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HardReaderJobTest {

    @Test
    public void readsScannedCodes() throws Exception {
        Device device = Device.create(true);
        final List<Object> handled = new ArrayList<>();
        HardReader reader = new HardReader(device, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                handled.add(msg.obj);
            }
        });
        // Opening before powerOn throws.
        assertThrows(CommonException.class, () -> reader.open(0));
        assertTrue(HardReader.powerOn());
        reader.open(0);
        assertThrows(CommonException.class, () -> reader.open(0));
        List<String> codes = new ArrayList<>();
        reader.setHardReaderListener(DecodeReaderJobTest.collect(codes));
        device.scan("ABC-123".getBytes());
        assertEquals(List.of("ABC-123"), codes);
        byte[] buffer = new byte[64];
        // get copies the pending scan and returns its length, 7 for "ABC-123"; the next call
        // returns 0 because the data has been taken.
        assertEquals(7, reader.get(buffer));
        assertEquals("ABC-123", new String(buffer, 0, 7));
        assertEquals(0, reader.get(buffer));
        // The Handler runs on the main looper, so the posted message is handled only once that
        // looper is idled.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled.size());
        reader.close();
        assertThrows(CommonException.class, reader::close);
        assertTrue(HardReader.powerOff());
    }
}
