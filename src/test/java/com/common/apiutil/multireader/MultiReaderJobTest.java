/*
 * Runs the MultiReader jobs once over the big USB ID reader and once over the service package. The
 * jobs cover an ID card read, a type A key check, block and wallet access, a key change and APDUs.
 * readerJobs returns the opened reader so each test can check where the two paths differ: the type
 * A card type, reads after closeReader and the module update callback.
 */
package com.common.apiutil.multireader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.apiutil.idcard.IdCard;
import com.common.callback.IMultiReaderUpdateCallBack;
import com.common.entity.IdentityMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Cards;
import device.Device;
import device.IdModule;

@RunWith(RobolectricTestRunner.class)
public class MultiReaderJobTest {

    /** The reader jobs of MultiReader, the same on either path. */
    static MultiReader readerJobs(Device device) {
        MultiReader reader = new MultiReader(device);
        assertTrue(reader.openReader(device));
        assertTrue(reader.findIDCard());
        assertTrue(reader.selectIDCard());
        assertEquals(1295, reader.readIDCard().length);
        // checkIDCard(true) includes the fingerprint, so getIDFinger returns the 1024 bytes of
        // value 5 and getIDImage the 1024 bytes of value 7.
        IdentityMsg msg = reader.checkIDCard(true);
        assertEquals("110101199001021234", msg.getNo());
        assertArrayEquals(Cards.filled(1024, 7), reader.getIDImage(msg));
        assertArrayEquals(Cards.filled(1024, 5), reader.getIDFinger(msg));
        assertEquals(IdModule.PHOTO_HEIGHT, reader.decodeIDImage(reader.getIDImage(msg)).getHeight());
        assertEquals("11223344", reader.readUIDType(false).getCardUID());
        // The key check with type A and the all-F key must pass before the block and wallet calls
        // that follow.
        assertTrue(reader.passwordCheckType(1, "A", "FFFFFFFFFFFF"));
        assertTrue(reader.writeDataType("000102030405060708090A0B0C0D0E0F"));
        assertEquals("000102030405060708090A0B0C0D0E0F", reader.readDataType());
        // The wallet starts at 7 and addSubCommand with 1 adds 3, so it reads back 10.
        assertTrue(reader.writeWalletCommand("7"));
        assertTrue(reader.addSubCommand(1, "3"));
        assertEquals("10", reader.readWalletCommand());
        // setSecretKey replaces the key, so the all-F check afterwards fails.
        assertTrue(reader.setSecretKey("010203040506"));
        assertFalse(reader.passwordCheckType(1, "A", "FFFFFFFFFFFF"));
        assertEquals("0501202001010000000112345678" + "9ABC", reader.getIDSN());
        assertEquals("IDM 2.1", reader.getVersion());
        assertArrayEquals(device.idModule.physicalAddress, reader.getIDPhyAddr());
        // These are the same APDU answers as on the other readers: 90 00 for the select, the data
        // then 90 00 for the read, and 6D 00 for an unsupported instruction.
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xA4, 0, 0, 2, 0x3F, 0}));
        assertArrayEquals(new byte[]{0x3F, 0, (byte) 0x90, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xB0, 0, 0, 2}));
        assertArrayEquals(new byte[]{0x6D, 0}, reader.sendAPDU(new byte[]{0, (byte) 0xCA, 0, 0}));
        return reader;
    }

    @Test
    public void throughUsbReader() {
        Device device = Cards.deviceWithCards(false);
        device.attachIdReader(IdCard.READER_VID_BIG, IdCard.READER_PID_BIG, true);
        MultiReader reader = readerJobs(device);
        // Over USB the UID result carries no card type. After closeReader it still comes back as
        // an object, but with a null UID.
        assertNull(reader.readUIDType(true).getCardType());
        reader.closeReader();
        assertNull(reader.readUIDType(false).getCardUID());
    }

    @Test
    public void throughServicePackage() {
        Device device = Cards.deviceWithCards(true);
        MultiReader reader = readerJobs(device);
        // Over the service package the card type is A, and after closeReader the whole result is
        // null.
        assertEquals("A", reader.readUIDType(false).getCardType());
        final boolean[] updated = {false};
        reader.moduleUpdate(new IMultiReaderUpdateCallBack() {
            @Override
            public void updateComplete(boolean isSuccess) {
                updated[0] = isSuccess;
            }
        });
        assertTrue(updated[0]);
        reader.closeReader();
        assertNull(reader.readUIDType(false));
    }
}
