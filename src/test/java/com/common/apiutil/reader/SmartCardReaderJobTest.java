package com.common.apiutil.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.SmartCard;

@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderJobTest {

    /** A smart card in the PSAM1 slot, on either path. */
    static void smartCardJobs(Device device) {
        device.smartCards[SmartCardReader.SLOT_PSAM1] = new SmartCard();
        SmartCardReader reader = new SmartCardReader(device, SmartCardReader.SLOT_PSAM1);
        assertTrue(reader.open());
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, reader.transmit(new byte[]{0, (byte) 0xA4, 0, 0, 2, 0x3F, 0x00}));
        assertArrayEquals(new byte[]{0x3F, 0, (byte) 0x90, 0}, reader.transmit(new byte[]{0, (byte) 0xB0, 0, 0, 2}));
        assertArrayEquals(new byte[]{0x6D, 0}, reader.transmit(new byte[]{0, 0x10, 0, 0}));
        assertEquals(SmartCardReader.PROTOCOL_T0, reader.getProtocol());
        assertEquals(0, reader.set_mode(SmartCardReader.PROTOCOL_T1, 0x11));
        assertEquals(SmartCardReader.PROTOCOL_T1, reader.getProtocol());
        assertEquals(0, reader.set_pps(SmartCardReader.PROTOCOL_T1, 0x11));
        assertThrows(NullPointerException.class, () -> reader.transmit(null));
        assertFalse(new SmartCardReader(device, SmartCardReader.SLOT_PSAM2).open());
    }

    @Test
    public void throughServicePackage() {
        Device device = Device.create(true);
        smartCardJobs(device);
        SmartCardReader reader = new SmartCardReader(device, SmartCardReader.SLOT_PSAM1);
        assertEquals(-1, reader.set_mode(5, 0));
        assertEquals(-1, reader.set_pps(5, 0));
        assertEquals(SmartCardReader.PROTOCOL_T1, reader.getProtocol(SmartCardReader.SLOT_PSAM1));
        assertArrayEquals(new byte[]{0x67, 0}, new SmartCardReader(device, SmartCardReader.SLOT_PSAM1, 0).transmit(new byte[]{0}, 1));
        device.smartCards[0] = new SmartCard();
        assertTrue(new SmartCardReader(device).open());
    }
}
