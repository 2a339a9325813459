/*
 * Checks the SLE4428 and SLE4442 memory-card readers, each through a first and a second reader
 * class on the same card, over the service package and over a USB card reader. Writes need a
 * verified PSC first, protected bytes refuse writes, and each wrong PSC counts down the card's
 * error counter. A PSC of the wrong length throws InvalidParameterException. The service path also
 * exposes the user code and protection memory, and the two paths differ in how an out-of-range
 * write fails.
 */
package com.common.apiutil.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;

import device.Cards;
import device.Device;
import device.MemoryCard;

@RunWith(RobolectricTestRunner.class)
public class SLEReaderJobTest {
    /**
     * The PSC is 2 bytes for the 4428 and 3 bytes for the 4442, all 0xFF in both.
     */
    private static final byte[] PSC4428 = {(byte) 0xFF, (byte) 0xFF};
    private static final byte[] PSC4442 = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /** Memory cards on either path; on the service path the user code and protection memory too. */
    static void sle4428Jobs(Device device, boolean servicePackage) {
        // MemoryCard(1) is the card kind the 4428 readers accept. Byte 0 is marked
        // write-protected.
        device.memoryCard = new MemoryCard(1);
        device.memoryCard.protection[0] = true;
        SLE4428Reader reader = new SLE4428Reader(device);
        assertTrue(reader.open());
        // Before pscVerify any write fails, and one wrong PSC leaves the error counter at 7.
        assertFalse(reader.updateMainMemory(16, new byte[]{1, 2}));
        assertFalse(reader.pscVerify(new byte[]{1, 2}));
        assertEquals(7, device.memoryCard.errorCounter);
        assertTrue(reader.pscVerify(PSC4428));
        // Offset 1000 is writable, and untouched memory from 0 to 299 reads back as 0xFF.
        assertTrue(reader.updateMainMemory(1000, new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, reader.readMainMemory(1000, 3));
        assertArrayEquals(Cards.filled(300, 0xFF), reader.readMainMemory(0, 300));
        // Byte 0 is protected, so a write there fails even after verification.
        assertFalse(reader.updateMainMemory(0, new byte[]{0}));
        assertTrue(reader.pscModify(new byte[]{0x12, 0x34}));
        assertTrue(reader.pscVerify(new byte[]{0x12, 0x34}));
        assertThrows(InvalidParameterException.class, () -> reader.pscVerify(new byte[]{1, 2, 3}));
        assertThrows(NullPointerException.class, () -> reader.pscVerify(null));

        // The second reader class opens the same card and must verify with the PSC just set. It
        // then restores the all-0xFF PSC.
        SLE4428Reader2 reader2 = new SLE4428Reader2(device);
        assertTrue(reader2.open());
        assertTrue(reader2.pscVerify(new byte[]{0x12, 0x34}));
        assertTrue(reader2.updateMainMemory(10, new byte[]{9}));
        assertArrayEquals(new byte[]{9}, reader2.readMainMemory(10, 1));
        assertTrue(reader2.pscModify(PSC4428));
        if (servicePackage) {
            assertArrayEquals(device.memoryCard.userCode, reader.getUserCode());
            assertArrayEquals(device.memoryCard.userCode, reader2.getUserCode());
        }
    }

    static void sle4442Jobs(Device device, boolean servicePackage) {
        device.memoryCard = new MemoryCard(2);
        // Byte 3 is protected on this 4442 card.
        device.memoryCard.protection[3] = true;
        SLE4442Reader reader = new SLE4442Reader(device);
        assertTrue(reader.open());
        assertFalse(reader.pscVerify(new byte[]{1, 2, 3}));
        assertFalse(reader.pscVerify(new byte[]{1, 2, 3}));
        assertTrue(reader.pscVerify(PSC4442));
        // Two wrong tries followed by the right PSC leave the counter at 3, so a success resets
        // it.
        assertEquals(3, device.memoryCard.errorCounter);
        assertTrue(reader.updateMainMemory(32, new byte[]{7, 7}));
        assertArrayEquals(new byte[]{7, 7}, reader.readMainMemory(32, 2));
        assertFalse(reader.updateMainMemory(3, new byte[]{0}));
        if (servicePackage) {
            // Writing 2 bytes at offset 255 runs past the last offset: the service path throws,
            // while the USB path returns false.
            assertThrows(InvalidParameterException.class, () -> reader.updateMainMemory(255, new byte[]{1, 2}));
        } else {
            assertFalse(reader.updateMainMemory(255, new byte[]{1, 2}));
        }
        // pscModify also checks the length and rejects a 2-byte PSC.
        assertThrows(InvalidParameterException.class, () -> reader.pscModify(new byte[]{1, 2}));
        assertTrue(reader.pscModify(new byte[]{1, 2, 3}));

        SLE4442Reader2 reader2 = new SLE4442Reader2(device);
        assertTrue(reader2.open());
        assertTrue(reader2.pscVerify(new byte[]{1, 2, 3}));
        assertTrue(reader2.updateMainMemory(40, new byte[]{5}));
        assertArrayEquals(new byte[]{5}, reader2.readMainMemory(40, 1));
        assertTrue(reader2.pscModify(PSC4442));
        if (servicePackage) {
            // Protection memory is 4 bytes, with a cleared bit for each protected byte. Protecting
            // byte 3 clears bit 3 of the first byte, giving 0xF7.
            assertArrayEquals(new byte[]{(byte) 0xF7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, reader.readProtectionMemory());
            assertArrayEquals(reader.readProtectionMemory(), reader2.readProtectionMemory());
            assertArrayEquals(device.memoryCard.userCode, reader2.getUserCode());
        }
    }

    @Test
    public void sle4428ThroughServicePackage() {
        sle4428Jobs(Device.create(true), true);
    }

    @Test
    public void sle4442ThroughServicePackage() {
        sle4442Jobs(Device.create(true), true);
    }

    @Test
    public void sle4428ThroughUsbReader() {
        Device device = Device.create(false);
        device.attachCardReader();
        sle4428Jobs(device, false);
    }

    @Test
    public void sle4442ThroughUsbReader() {
        Device device = Device.create(false);
        device.attachCardReader();
        sle4442Jobs(device, false);
    }

    @Test
    public void usbReaderWithoutReaderOrCard() {
        Device device = Device.create(false);
        // With no card reader attached, and then with a reader but no card, both opens fail.
        // pscVerify without open also fails.
        assertFalse(new SLE4442Reader(device).open());
        device.attachCardReader();
        assertFalse(new SLE4442Reader2(device).open());
        device.memoryCard = new MemoryCard(2);
        assertFalse(new SLE4442Reader(device).pscVerify(PSC4442));
        SLE4442Reader reader = new SLE4442Reader(device);
        assertTrue(reader.open());
        // Reading 10 bytes from offset 250 runs past offset 255, so the read gives null.
        assertNull(reader.readMainMemory(250, 10));
        assertThrows(InvalidParameterException.class, () -> reader.pscVerify(new byte[]{1, 2}));
    }

    @Test
    public void lockedAndMissingCards() {
        Device device = Device.create(true);
        assertFalse(new SLE4442Reader(device).open());
        assertNull(new SLE4442Reader(device).readMainMemory(0, 1));
        device.memoryCard = new MemoryCard(2);
        SLE4442Reader reader = new SLE4442Reader(device);
        // Three wrong PSCs lock the card, after which the correct PSC fails too.
        for (int i = 0; i < 3; i++) {
            assertFalse(reader.pscVerify(new byte[]{0, 0, 0}));
        }
        assertFalse(reader.pscVerify(PSC4442));
        // The 4428 reader refuses the kind-2 card.
        assertFalse(new SLE4428Reader(device).open());
    }
}
