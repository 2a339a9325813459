/*
 * Drives one CCID reader over a USB channel that the first open creates and later calls keep.
 * Every operation goes through command, which frames a CCID message with a rolling sequence
 * number, writes it, reads the whole reply and checks it. transmit wraps command for APDUs,
 * memoryApdu builds memory-card pseudo-APDUs on top of transmit, and the memory and PSC methods
 * build on memoryApdu. mCardType and mSlot remember the last successful open: pscApdu uses the
 * card type to size the PSC, and set_mode and set_pps use the slot.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.util.UsbChannel;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Driver of the USB contact-card reader, a reader of the CCID class, used when the service package
 * is absent. Smart cards take APDUs through XfrBlock; SLE4428 and SLE4442 memory cards are read,
 * written and checked with pseudo-APDUs of class FF through the same block.
 */
public class ICCardReader {
    public static final int CARD_SMART = 0;
    public static final int CARD_SLE4428 = 1;
    public static final int CARD_SLE4442 = 2;
    /**
     * open rejects slots above this value.
     */
    private static final int MAX_SLOT = 8;
    /**
     * Given to each write and read of one CCID exchange; any read returning nothing fails the
     * command.
     */
    private static final int TIMEOUT = 3000;

    // CCID messages
    private static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    private static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    private static final int PC_TO_RDR_GET_PARAMETERS = 0x6C;
    private static final int PC_TO_RDR_SET_PARAMETERS = 0x61;
    /**
     * Reply types that command checks for: data blocks follow power-on and XfrBlock, and
     * parameters follow Get and SetParameters.
     */
    private static final int RDR_TO_PC_DATA_BLOCK = 0x80;
    private static final int RDR_TO_PC_PARAMETERS = 0x82;
    /**
     * Every CCID message and reply starts with this 10-byte header; the data that follows is as
     * long as its length field says.
     */
    private static final int HEADER = 10;
    /**
     * Bit of the reply's status byte (index 7) that is set when the reader failed the command.
     */
    private static final int COMMAND_FAILED = 0x40;

    // memory-card pseudo-APDUs: class FF with ISO 7816-4 instructions
    private static final int CLA_MEMORY = 0xFF;
    private static final int INS_READ_BINARY = 0xB0;
    private static final int INS_READ_PROTECTION = 0xB1;
    private static final int INS_UPDATE_BINARY = 0xD6;
    private static final int INS_VERIFY = 0x20;
    private static final int INS_CHANGE_REFERENCE_DATA = 0x24;
    /**
     * Largest read or write per pseudo-APDU, because its length field is one byte; longer
     * transfers are split into pieces of this size.
     */
    private static final int CHUNK = 255;

    private final Context mContext;
    /**
     * Created by the first open and never closed in this class; while it is null, command throws
     * DeviceNotOpenException.
     */
    private UsbChannel mChannel;
    /**
     * Incremented on every command; only its low byte is sent, so the sequence wraps from 255 to
     * 0.
     */
    private int mSequence;
    /**
     * -1 until an open succeeds; pscApdu reads it to choose the PSC length.
     */
    private int mCardType = -1;
    /**
     * Slot of the last successful open; 0 before any open.
     */
    private int mSlot;

    public ICCardReader(Context context) {
        mContext = context;
    }

    /**
     * Powers on the card in slot.
     *
     * @param cardType CARD_SMART, CARD_SLE4428 or CARD_SLE4442
     * @param slot     0 to 8
     * @throws InvalidParameterException for another card type or slot
     */
    public synchronized void open(int cardType, int slot) throws CommonException {
        // Checked before any USB access, so a bad argument never opens the channel;
        // InvalidParameterException is unchecked and so is not in the throws clause.
        if (cardType < CARD_SMART || cardType > CARD_SLE4442 || slot < 0 || slot > MAX_SLOT) {
            throw new InvalidParameterException();
        }
        if (mChannel == null) {
            mChannel = UsbChannel.open(mContext, new UsbChannel.Matcher() {
                @Override
                public boolean matches(UsbDevice device, UsbInterface usbInterface) {
                    // Any interface of the smart-card (CCID) class matches.
                    return usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID;
                }
            });
            if (mChannel == null) {
                throw new DeviceNotFoundException();
            }
        }
        // Power-on must reply with a data block for this slot and sequence, whose contents are
        // discarded; otherwise CommonException propagates, and type and slot stay unchanged.
        command(PC_TO_RDR_ICC_POWER_ON, slot, 0, new byte[0], RDR_TO_PC_DATA_BLOCK);
        mCardType = cardType;
        mSlot = slot;
    }

    /**
     * Reads len bytes of main memory from addr into data, and the protection bit of each into
     * protection (1 = protected).
     *
     * @return 0 on success
     */
    public synchronized int readMainMemory(int slot, int addr, int len, byte[] data, int[] protection) {
        try {
            // Example: len 600 from addr 16 reads 255 bytes at 16, 255 at 271 and 90 at 526.
            for (int done = 0; done < len; done += CHUNK) {
                int n = Math.min(CHUNK, len - done);
                // Main memory for the chunk goes straight into data at the same offset; data and
                // protection must each hold len entries.
                System.arraycopy(memoryApdu(slot, INS_READ_BINARY, addr + done, null, n), 0, data, done, n);
                // Protection is read for the same address range, and each returned byte is widened
                // into protection at the same offset.
                byte[] bits = memoryApdu(slot, INS_READ_PROTECTION, addr + done, null, n);
                for (int i = 0; i < n; i++) {
                    protection[done + i] = bits[i];
                }
            }
            return 0;
        } catch (CommonException e) {
            // The first failed chunk stops the loop; chunks before it are already in data and
            // protection.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @return 0 on success
     */
    public synchronized int writeMainMemory(int slot, int addr, byte[] data, int len) {
        try {
            for (int done = 0; done < len; done += CHUNK) {
                // Each chunk is sent as an update carrying Lc: len 300 from addr 0 writes 255
                // bytes at 0 and 45 at 255. A failure returns -1 after the earlier chunks were
                // already written to the card.
                memoryApdu(slot, INS_UPDATE_BINARY, addr + done,
                        Arrays.copyOfRange(data, done, done + Math.min(CHUNK, len - done)), 0);
            }
            return 0;
        } catch (CommonException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @param psc 2 bytes for SLE4428, 3 bytes for SLE4442
     * @return 0 when the card accepts the PSC
     * @throws InvalidParameterException for a PSC of another length
     */
    public synchronized int verifyPsc(int slot, byte[] psc) {
        // The PSC goes out as a verify at address 0; pscApdu enforces the length rule.
        return pscApdu(slot, INS_VERIFY, psc);
    }

    /**
     * Writes a new PSC, after verifyPsc.
     *
     * @return 0 on success
     * @throws InvalidParameterException for a PSC of another length
     */
    public synchronized int updatePsc(int slot, byte[] psc) {
        // The same path as verifyPsc, with the change instruction instead of verify.
        return pscApdu(slot, INS_CHANGE_REFERENCE_DATA, psc);
    }

    /**
     * Sends the first len bytes of apdu to the card and returns its answer.
     */
    public synchronized byte[] transmit(int slot, byte[] apdu, int len) throws CommonException {
        // Only the first len bytes are sent, and a len beyond apdu pads with zeros. The reply's
        // 10-byte header is stripped, but the card's status word stays in the returned bytes.
        return data(command(PC_TO_RDR_XFR_BLOCK, slot, 0, Arrays.copyOf(apdu, len), RDR_TO_PC_DATA_BLOCK));
    }

    /**
     * @return 0 for T=0, 1 for T=1
     */
    public synchronized int getProtocol(int slot) throws CommonException {
        // Byte 9 of the Parameters reply is the protocol number; a CCID failure throws instead of
        // returning.
        return command(PC_TO_RDR_GET_PARAMETERS, slot, 0, new byte[0], RDR_TO_PC_PARAMETERS)[9];
    }

    /**
     * Sets the protocol of the slot last opened.
     *
     * @param mode  0 for T=0, 1 for T=1
     * @param param the Fi/Di byte
     * @return 0 on success
     */
    public synchronized int set_mode(int mode, int param) throws CommonException {
        // T=1 gets a 7-byte and T=0 a 5-byte protocol structure, with param first and the rest
        // fixed; any mode other than 1 is treated as T=0.
        byte[] parameters = mode == 1
                ? new byte[]{(byte) param, 0x10, 0x00, 0x4D, 0x00, 0x20, 0x00}
                : new byte[]{(byte) param, 0x00, 0x00, 0x0A, 0x00};
        // The mode goes in the header's specific byte as the protocol number; a failure throws
        // CommonException, so 0 is the only value returned.
        command(PC_TO_RDR_SET_PARAMETERS, mSlot, mode, parameters, RDR_TO_PC_PARAMETERS);
        return 0;
    }

    /**
     * Sends a PPS request (protocol param1, Fi/Di param2) to the card of the slot last opened.
     *
     * @return 0 when the card confirms it
     */
    public synchronized int set_pps(int param1, int param2) {
        // PPS0 sets bit 4 to announce PPS1 and puts the protocol in its low nibble. For example,
        // param1 1 and param2 0x18 give FF 11 18 F6.
        byte[] pps = {(byte) 0xFF, (byte) (0x10 | (param1 & 0x0F)), (byte) param2, 0};
        // PCK makes the XOR of all four bytes zero.
        pps[3] = (byte) (pps[0] ^ pps[1] ^ pps[2]);
        try {
            // The card confirms by echoing the same four bytes; any other reply, or a transport
            // failure, gives -1.
            if (Arrays.equals(pps, transmit(mSlot, pps, pps.length))) {
                return 0;
            }
        } catch (CommonException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int pscApdu(int slot, int ins, byte[] psc) {
        // The length follows the last opened card type: 2 only for SLE4428, and 3 otherwise,
        // including before any open.
        if (psc.length != (mCardType == CARD_SLE4428 ? 2 : 3)) {
            throw new InvalidParameterException();
        }
        try {
            // Address 0, with the PSC as the command data.
            memoryApdu(slot, ins, 0, psc, 0);
            return 0;
        } catch (CommonException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * One pseudo-APDU FF ins addr(2) [Lc data | Le]; returns the answer without its status word,
     * which must be 90 00.
     */
    private byte[] memoryApdu(int slot, int ins, int addr, byte[] body, int le) throws CommonException {
        byte[] apdu;
        // With a body, byte 4 is Lc and the body follows it; without one, byte 4 is Le, so a read
        // of 255 sends FF.
        if (body != null) {
            apdu = new byte[5 + body.length];
            apdu[4] = (byte) body.length;
            System.arraycopy(body, 0, apdu, 5, body.length);
        } else {
            apdu = new byte[5];
            apdu[4] = (byte) le;
        }
        apdu[0] = (byte) CLA_MEMORY;
        apdu[1] = (byte) ins;
        // The address is big-endian, so 0x0123 gives 01 23; bits above 16 are dropped.
        apdu[2] = (byte) (addr >> 8);
        apdu[3] = (byte) addr;
        byte[] answer = transmit(slot, apdu, apdu.length);
        int n = answer.length;
        // Status word 90 00 means success; anything else, or a reply shorter than 2 bytes, throws
        // CommonException.
        if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0x00) {
            throw new CommonException();
        }
        return Arrays.copyOf(answer, n - 2);
    }

    /**
     * Sends one CCID message and reads its answer, which must be of the expected type, for the
     * same slot and sequence, and not failed.
     */
    private byte[] command(int type, int slot, int specific, byte[] data, int expected) throws CommonException {
        if (mChannel == null) {
            throw new DeviceNotOpenException();
        }
        // The sequence number is taken before the send, and the reply must echo it.
        int sequence = mSequence++ & 0xFF;
        byte[] message = new byte[HEADER + data.length];
        message[0] = (byte) type;
        // The length is written little-endian into bytes 1 to 4, so 300 gives 2C 01 00 00.
        putLength(message, data.length);
        message[5] = (byte) slot;
        message[6] = (byte) sequence;
        // Bytes 8 and 9 stay zero.
        message[7] = (byte) specific;
        System.arraycopy(data, 0, message, HEADER, data.length);
        // A short write throws before anything is read.
        if (mChannel.write(message, TIMEOUT) != message.length) {
            throw new CommonException();
        }
        byte[] buffer = new byte[HEADER + 65536];
        int got = 0;
        // Reads until the header is in, then until its stated length of data follows; the header's
        // length is used only once got reaches HEADER.
        while (got < HEADER || got < HEADER + length(buffer)) {
            int n = mChannel.read(buffer, got, TIMEOUT);
            if (n <= 0) {
                throw new CommonException();
            }
            got += n;
        }
        // Rejects a reply of another type, slot or sequence, or one with the failed bit set in its
        // status byte.
        if ((buffer[0] & 0xFF) != expected || buffer[5] != (byte) slot || buffer[6] != (byte) sequence
                || (buffer[7] & COMMAND_FAILED) != 0) {
            throw new CommonException();
        }
        // Bytes read past the stated length are dropped.
        return Arrays.copyOf(buffer, HEADER + length(buffer));
    }

    private static byte[] data(byte[] answer) {
        // Returns everything after the header; an empty data block gives an empty array.
        return Arrays.copyOfRange(answer, HEADER, answer.length);
    }

    private static void putLength(byte[] message, int length) {
        for (int i = 0; i < 4; i++) {
            message[1 + i] = (byte) (length >> (8 * i));
        }
    }

    private static int length(byte[] message) {
        // The inverse of putLength: 2C 01 00 00 gives 300.
        return (message[1] & 0xFF) | (message[2] & 0xFF) << 8 | (message[3] & 0xFF) << 16 | (message[4] & 0xFF) << 24;
    }
}
