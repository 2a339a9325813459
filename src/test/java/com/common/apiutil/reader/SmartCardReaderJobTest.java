/*
 * Checks SmartCardReader on a USB CCID reader and on the service package, with simulated smart
 * cards placed in device.smartCards by slot. smartCardJobs opens the PSAM1 slot, exchanges three
 * APDUs and switches the protocol from T0 to T1. The protocol set there stays with the slot, so a
 * later reader on the same device sees T1. Another test corrupts CCID answer headers to show that
 * a mismatched answer makes open fail.
 */
package com.common.apiutil.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.CcidReaderUsb;
import device.Device;
import device.SmartCard;

@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderJobTest {

    /** A smart card in the PSAM1 slot, on either path. */
    static void smartCardJobs(Device device) {
        device.smartCards[SmartCardReader.SLOT_PSAM1] = new SmartCard();
        SmartCardReader reader = new SmartCardReader(device, SmartCardReader.SLOT_PSAM1);
        assertTrue(reader.open());
        // A SELECT of 3F00 answers 90 00, a READ BINARY of 2 bytes answers the data then 90 00,
        // and instruction 0x10 answers 6D 00.
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, reader.transmit(new byte[]{0, (byte) 0xA4, 0, 0, 2, 0x3F, 0x00}));
        assertArrayEquals(new byte[]{0x3F, 0, (byte) 0x90, 0}, reader.transmit(new byte[]{0, (byte) 0xB0, 0, 0, 2}));
        assertArrayEquals(new byte[]{0x6D, 0}, reader.transmit(new byte[]{0, 0x10, 0, 0}));
        assertEquals(SmartCardReader.PROTOCOL_T0, reader.getProtocol());
        assertEquals(0, reader.set_mode(SmartCardReader.PROTOCOL_T1, 0x11));
        assertEquals(SmartCardReader.PROTOCOL_T1, reader.getProtocol());
        assertEquals(0, reader.set_pps(SmartCardReader.PROTOCOL_T1, 0x11));
        assertThrows(NullPointerException.class, () -> reader.transmit(null));
        // PSAM2 holds no card, so open fails.
        assertFalse(new SmartCardReader(device, SmartCardReader.SLOT_PSAM2).open());
    }

    @Test
    public void throughUsbReader() {
        Device device = Device.create(false);
        device.attachCardReader();
        smartCardJobs(device);
        device.smartCards[0] = new SmartCard();
        // The one-argument constructor opens the card just placed in slot 0.
        SmartCardReader reader = new SmartCardReader(device);
        assertTrue(reader.open());
        // Protocol 5 is neither T0 nor T1 and is refused with -1.
        assertEquals(-1, reader.set_mode(5, 0));
        device.smartCards[SmartCardReader.SLOT_PSAM1].record = new byte[]{0x62};
        // READ RECORD 1, with the slot given per call, returns the single record byte 0x62
        // followed by 90 00.
        assertArrayEquals(new byte[]{0x62, (byte) 0x90, 0}, reader.transmit(new byte[]{0, (byte) 0xB2, 1, 0x0C, 0}, SmartCardReader.SLOT_PSAM1));
    }

    /** Answers of another type, slot or sequence are not taken. */
    @Test
    public void ccidAnswersMustMatch() {
        // Field 0 is the message type, 5 the slot and 6 the sequence number of the CCID header.
        // Flipping the low bit of any one of them makes the reader refuse the answer, so open
        // fails.
        for (final int field : new int[]{0, 5, 6}) {
            Device device = Device.create(false);
            device.smartCards[0] = new SmartCard();
            device.attach("/dev/bus/usb/001/008", 0x072F, 0x90CC, 0x0B, new CcidReaderUsb(device) {
                @Override
                protected void send(byte[] data) {
                    data[field] ^= 0x01;
                    super.send(data);
                }
            }, true);
            assertFalse(new SmartCardReader(device, SmartCardReader.SLOT_ICC).open());
        }
        // Without any reader attached, open fails and getProtocol returns -1.
        Device device = Device.create(false);
        assertFalse(new SmartCardReader(device, SmartCardReader.SLOT_ICC).open());
        assertEquals(-1, new SmartCardReader(device, SmartCardReader.SLOT_ICC).getProtocol());
    }

    @Test
    public void throughServicePackage() {
        Device device = Device.create(true);
        smartCardJobs(device);
        SmartCardReader reader = new SmartCardReader(device, SmartCardReader.SLOT_PSAM1);
        assertEquals(-1, reader.set_mode(5, 0));
        assertEquals(-1, reader.set_pps(5, 0));
        // The T1 that smartCardJobs set through another reader instance is still reported for
        // PSAM1.
        assertEquals(SmartCardReader.PROTOCOL_T1, reader.getProtocol(SmartCardReader.SLOT_PSAM1));
        // A one-byte command is too short for an APDU and is answered with 67 00.
        assertArrayEquals(new byte[]{0x67, 0}, new SmartCardReader(device, SmartCardReader.SLOT_PSAM1, 0).transmit(new byte[]{0}, 1));
        device.smartCards[0] = new SmartCard();
        assertTrue(new SmartCardReader(device).open());
    }
}
