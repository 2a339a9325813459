package com.common.apiutil.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.common.callback.IDecodeReaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DecodeReaderJobTest {

    static IDecodeReaderListener collect(final List<String> codes) {
        return new IDecodeReaderListener() {
            @Override
            public void onRecvData(byte[] data) {
                codes.add(new String(data));
            }
        };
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
        assertEquals(List.of("6901234567892", "second"), codes);
        assertEquals(-1, reader.close());
        assertEquals(0xF007, reader.cmdConfig(new byte[]{1}));
    }
}
