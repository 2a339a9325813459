/*
 * Runs every T2OReader job once over a USB ID reader and once over the service package, using the
 * same readerJobs sequence on a Device loaded with an ID card, a type A card and a CPU card. The
 * jobs depend on order: the reader must be opened before any read, and a card must be found and
 * selected before a raw read. A type A block must also pass its key check before the block or
 * wallet is touched. Other tests cover refused opens, corrupted answer frames, the serial update
 * callback and credit number decoding.
 */
package com.common.apiutil.idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.entity.IdentityMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Cards;
import device.Device;
import device.IdModule;
import device.IdReaderUsb;
import device.SmartCard;

@RunWith(RobolectricTestRunner.class)
public class T2OReaderJobTest {

    /** Every job of the reader, the same on either path. */
    static void readerJobs(Device device) {
        T2OReader reader = new T2OReader(device);
        // Before openReader, the check returns null instead of throwing.
        assertNull(reader.checkIDCard());
        assertTrue(reader.openReader(device, T2OReader.T2OREADER_USB));
        assertTrue(reader.findIDCard());
        assertTrue(reader.selectIDCard());
        // A read without the fingerprint is 1295 bytes; the read with the fingerprint flag further
        // down is 2321.
        assertEquals(1295, reader.readIDCard().length);
        IdentityMsg msg = reader.checkIDCard();
        assertEquals("张 三 ", msg.getName());
        assertEquals("北京市东城区1号", msg.getAddress());
        assertArrayEquals(Cards.filled(1024, 7), reader.getIDImage(msg));
        // checkIDCard without the flag leaves the fingerprint out, so getIDFinger gives null.
        // checkIDCard(true) fills it with the 1024 bytes of value 5.
        assertNull(reader.getIDFinger(msg));
        IdentityMsg withFinger = reader.checkIDCard(true);
        assertArrayEquals(Cards.filled(1024, 5), reader.getIDFinger(withFinger));
        // A fresh find and select precede the raw fingerprint read, in the same order as at the
        // start.
        assertTrue(reader.findIDCard() && reader.selectIDCard());
        assertEquals(2321, reader.readIDCard(true).length);
        assertEquals(IdModule.PHOTO_WIDTH, reader.decodeIDImage(reader.getIDImage(msg)).getWidth());
        assertEquals("0501202001010000000112345678" + "9ABC", reader.getIDSam());
        assertEquals("IDM 2.1", reader.getVersion());
        assertArrayEquals(device.idModule.physicalAddress, reader.getIDPhyAddr());

        assertEquals("11223344", reader.readUIDTypeA());
        assertEquals("11223344", reader.readUIDTypeA(true));
        assertEquals("11223344", reader.readUIDTypeA(200));
        assertEquals("11223344", reader.readUIDTypeA(200, false));
        assertEquals("11223344", reader.readUIDTypeA(false, false)[0]);
        // The all-zero key fails and the all-F key opens block 4, after which one 16-byte block is
        // written and read back as 32 hex digits. Block 5 is then opened with key B for the
        // wallet.
        assertFalse(reader.passwordCheckTypeA("4", "000000000000"));
        assertTrue(reader.passwordCheckTypeA("4", "FFFFFFFFFFFF"));
        assertTrue(reader.writeDataTypeA("00112233445566778899AABBCCDDEEFF"));
        assertEquals("00112233445566778899AABBCCDDEEFF", reader.readDataTYPEA());
        assertTrue(reader.passwordCheckTypeA("5", "FFFFFFFFFFFF", T2OReader.KEYB));
        // Wallet arithmetic: 100 + 25 - 5 gives 120, read back as a decimal string.
        assertTrue(reader.writeWalletCommand("100"));
        assertTrue(reader.addSubCommand(T2OReader.ADD, "25"));
        assertTrue(reader.addSubCommand(T2OReader.SUB, "5"));
        assertEquals("120", reader.readWalletCommand());
        // changePassword replaces the key that covers block 4, so the old all-F key now fails and
        // only the new key passes.
        assertTrue(reader.changePassword("A0A1A2A3A4A5"));
        assertFalse(reader.passwordCheckTypeA("4", "FFFFFFFFFFFF"));
        assertTrue(reader.passwordCheckTypeA("4", "A0A1A2A3A4A5"));
        // APDUs to the CPU card: a SELECT of 3F00 answers 90 00, and a two-byte READ BINARY
        // answers the data followed by 90 00. An instruction the card model lacks answers 6D 00.
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xA4, 0, 0, 2, 0x3F, 0}));
        assertArrayEquals(new byte[]{0x3F, 0, (byte) 0x90, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xB0, 0, 0, 2}));
        assertArrayEquals(new byte[]{0x6D, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xCA, 0, 0}));

        // Three checkID_IC calls: with the ID card present it reports ID success, and without it,
        // the type A card. With neither card, a single call reports both ID failed and IC failed.
        List<String> events = new ArrayList<>();
        reader.checkID_IC(IdCardJobTest.record(events));
        device.idModule.card = null;
        reader.checkID_IC(IdCardJobTest.record(events));
        device.idModule.typeA = null;
        reader.checkID_IC(IdCardJobTest.record(events));
        device.idModule.cpuCard = null;
        // Without a CPU card, sendAPDU gives null.
        assertNull(reader.sendAPDU(new byte[]{0, (byte) 0xB0, 0, 0, 2}));
        assertEquals(List.of("ID 110101199001021234", "IC 11223344", "ID failed", "IC failed"), events);
        assertNull(reader.checkIDCard());

        assertTrue(reader.usbModuleUpdate(device));
        byte[] firmware = device.idModule.firmware.toByteArray();
        assertTrue(reader.usbModuleUpdate(device));
        // Updating twice leaves identical firmware on the module, so each update writes the same
        // image.
        assertArrayEquals(firmware, device.idModule.firmware.toByteArray());
        assertEquals(32, reader.decodeProjectBin().length);
        // After closeReader, the version query gives null.
        reader.closeReader();
        assertNull(reader.getVersion());
    }

    @Test
    public void throughUsbReader() {
        Device device = Cards.deviceWithCards(false);
        device.attachIdReader(IdCard.READER_VID_SMALL, IdCard.READER_PID_SMALL, true);
        readerJobs(device);
    }

    @Test
    public void usbReaderFailures() {
        Device device = Device.create(false);
        T2OReader reader = new T2OReader(device);
        // With no reader attached, and then with the big reader attached with its last flag false,
        // both opens fail.
        assertFalse(reader.openReader(device));
        device.attachIdReader(IdCard.READER_VID_BIG, IdCard.READER_PID_BIG, false);
        assertFalse(reader.openReader(device));
        device = Device.create(false);
        // The windows reader opens only through the default call, not as serial. On this device
        // without cards, every read then reports null or false.
        device.attachIdReader(IdCard.READER_VID_WINDOWS, IdCard.READER_PID_WINDOWS, true);
        assertFalse(reader.openReader(device, T2OReader.T2OREADER_SERIAL));
        assertTrue(reader.openReader(device));
        assertFalse(reader.findIDCard());
        assertNull(reader.checkIDCard());
        assertNull(reader.readUIDTypeA());
        assertNull(reader.readWalletCommand());
        reader.closeReader();
    }

    /** Answers whose check byte or preamble is wrong are not taken. */
    @Test
    public void badAnswerFramesAreRefused() {
        // corrupt -1 flips the low bit of the last byte of each answer frame, and corrupt 0 flips
        // the low bit of the first byte. Either way the reader still opens, but no answer is
        // taken.
        for (final int corrupt : new int[]{-1, 0}) {
            Device device = Cards.deviceWithCards(false);
            device.attach("/dev/bus/usb/001/009", IdCard.READER_VID_SMALL, IdCard.READER_PID_SMALL, 0xFF, new IdReaderUsb(device.idModule) {
                @Override
                protected void send(byte[] data) {
                    // For a 10-byte frame, corrupt -1 picks index 9 and corrupt 0 picks index 0.
                    data[corrupt < 0 ? data.length - 1 : corrupt] ^= 1;
                    super.send(data);
                }
            }, true);
            T2OReader reader = new T2OReader(device);
            assertTrue(reader.openReader(device));
            assertNull(reader.getVersion());
            assertFalse(reader.findIDCard());
        }
    }

    @Test
    public void throughServicePackage() {
        Device device = Cards.deviceWithCards(true);
        readerJobs(device);
        T2OReader reader = new T2OReader(device);
        // A one-element array lets the anonymous callback record its result.
        final boolean[] updated = {false};
        reader.serialModuleUpdate(new T2OReaderCallBack() {
            @Override
            public void updateComplete(boolean isSuccess) {
                updated[0] = isSuccess;
            }
        });
        // Before openReader, the serial update does not report success.
        assertFalse(updated[0]);
        assertTrue(reader.openReader());
        reader.serialModuleUpdate(new T2OReaderCallBack() {
            @Override
            public void updateComplete(boolean isSuccess) {
                updated[0] = isSuccess;
            }
        });
        assertTrue(updated[0]);
        // readCreditNum prints each record byte as two hex digits, so 0x62 0x22 0x02 0x12 0x34
        // 0x56 0x78 0x90 becomes 6222021234567890. Before such a record is placed, it gives null.
        assertNull(reader.readCreditNum());
        device.idModule.cpuCard = new SmartCard();
        device.idModule.cpuCard.record = new byte[]{0x62, 0x22, 0x02, 0x12, 0x34, 0x56, 0x78, (byte) 0x90};
        assertEquals("6222021234567890", reader.readCreditNum());
        device.idModule.cpuCard = new SmartCard();
        device.idModule.cpuCard.record = new byte[]{0x45, 0x63, 0x51, (byte) 0x80, 0x01, 0x12, 0x34, 0x52};
        assertEquals("4563518001123452", reader.readCreditNum());
        // On the service path the reader reports itself as USB rather than serial, and the module
        // reset succeeds.
        assertTrue(reader.isUSBReader(device));
        assertFalse(reader.isSerialIDReader());
        assertTrue(reader.resetModule());
    }
}
