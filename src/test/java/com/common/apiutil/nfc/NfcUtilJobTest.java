/*
 * Walks NfcUtil through an M1 card and then a CPU card on one simulated Device, swapping the card
 * in device.nfcCard between the two phases. The serial link must be initialised before version or
 * card calls succeed. On the M1 card, a key check must pass before block and wallet operations.
 * Invalid block, key, operation or length arguments throw WrongParamException.
 */
package com.common.apiutil.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException;
import com.common.apiutil.nfc.exception.WrongParamException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Cards;
import device.Device;
import device.M1Card;
import device.SmartCard;

@RunWith(RobolectricTestRunner.class)
public class NfcUtilJobTest {
    /**
     * Six 0xFF bytes, the key the simulated M1 card accepts.
     */
    private static final byte[] KEY = Cards.filled(6, 0xFF);

    @Test
    public void m1AndCpuCards() throws Exception {
        Device device = Device.create(true);
        device.nfcCard = new M1Card(new byte[]{1, 2, 3, 4});
        NfcUtil nfc = NfcUtil.getInstance(device);
        NfcUtil.setLogShow(true);
        // The version is -1 until initSerial opens the link, and 0x0102 afterwards.
        assertEquals(-1, nfc.checkVersion());
        nfc.initSerial();
        assertEquals(0x0102, nfc.checkVersion());
        SelectCardReturn card = nfc.selectCard();
        assertEquals(CardTypeEnum.M1, card.getCardType());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, nfc.selectCardUID().getCardNum());

        assertFalse(nfc.M1_AUTHENTICATE(1, 0, Cards.filled(6, 0)));
        assertTrue(nfc.M1_AUTHENTICATE(1, 0, KEY));
        assertTrue(nfc.M1_WRITE_BLOCK(4, Cards.filled(16, 0x5A)));
        assertArrayEquals(Cards.filled(16, 0x5A), nfc.M1_READ_BLOCK(4));
        // Block 4 holds plain data, so reading it as a wallet throws NotInitWalletException.
        assertThrows(NotInitWalletException.class, () -> nfc.M1_READ_WALLET(4));
        assertTrue(nfc.M1_INIT_WALLET(5, 1000));
        assertEquals(Long.valueOf(1000), nfc.M1_READ_WALLET(5));
        // Operation 2 subtracts 300 from the 1000 in block 5, and the new value is stored only by
        // the transfer, giving 700. Operation 3 is rejected further down.
        assertTrue(nfc.M1_WRITE_WALLET(5, 300, 2));
        assertTrue(nfc.M1_TRANSFER(5));
        assertEquals(Long.valueOf(700), nfc.M1_READ_WALLET(5));
        // A restore on block 5 followed by a transfer to block 6 copies the 700 into block 6.
        assertTrue(nfc.M1_RESTORE(5));
        assertTrue(nfc.M1_TRANSFER(6));
        assertEquals(Long.valueOf(700), nfc.M1_READ_WALLET(6));
        // A negative starting value is accepted on write but fails when read back.
        assertTrue(nfc.M1_INIT_WALLET(6, -5));
        assertThrows(ReadWalletMoneyWrongException.class, () -> nfc.M1_READ_WALLET(6));
        // Block 64 is past the last block, a 3-byte key is too short, and block 99 and -1 are out
        // of range.
        assertThrows(WrongParamException.class, () -> nfc.M1_READ_BLOCK(64));
        assertThrows(WrongParamException.class, () -> nfc.M1_AUTHENTICATE(1, 0, new byte[3]));
        assertThrows(WrongParamException.class, () -> nfc.M1_WRITE_WALLET(5, 1, 3));
        assertThrows(WrongParamException.class, () -> nfc.M1_WRITE_BLOCK(4, new byte[3]));
        assertThrows(WrongParamException.class, () -> nfc.M1_INIT_WALLET(99, 1));
        assertThrows(WrongParamException.class, () -> nfc.M1_TRANSFER(-1));
        assertThrows(WrongParamException.class, () -> nfc.M1_RESTORE(-1));
        // Block 8 lies outside the sector authenticated above, and the read gives null rather than
        // throwing.
        assertNull(nfc.M1_READ_BLOCK(8));
        assertTrue(nfc.M1_CLOSE_CARD());
        // An M1 card does not answer APDUs, so sendAPDU gives null.
        assertNull(nfc.sendAPDU(new byte[]{0, (byte) 0x84, 0, 0, 8}, 5));

        device.nfcCard = new SmartCard();
        assertEquals(CardTypeEnum.CPU, nfc.selectCard().getCardType());
        // GET CHALLENGE for 8 bytes returns 10: the 8 challenge bytes plus the two status bytes.
        assertEquals(10, nfc.sendAPDU(new byte[]{0, (byte) 0x84, 0, 0, 8, 0}, 5).length);
        // The SuperSim select returns an answer whose first byte is 0x3B.
        assertEquals(0x3B, nfc.selectCardSuperSim()[0]);
        assertFalse(nfc.M1_AUTHENTICATE(1, 0, KEY));
        // destroySerial closes the link, so selectCard gives null until initSerial with a port and
        // a baud rate reopens it.
        nfc.destroySerial();
        assertNull(nfc.selectCard());
        nfc.initSerial("/dev/ttyS3", 115200);
        assertEquals(0x0102, nfc.checkVersion());

        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, NfcUtil.toBytes("0ABC"));
        assertEquals("0ABC", NfcUtil.toHexString(new byte[]{0x0A, (byte) 0xBC}));
        assertArrayEquals(new byte[]{1, 2, 3}, NfcUtil.merge(new byte[]{1}, new byte[]{2, 3}));
    }
}
