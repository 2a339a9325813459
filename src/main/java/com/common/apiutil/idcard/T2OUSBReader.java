/*
 * Talks to the ID-card and type A module over one USB channel. Each public call builds a single
 * request and judges the module's answer by its status byte. request does the framing and checks,
 * status reads SW3, payload strips the frame, and hex, bytes and int32 convert between strings,
 * numbers and bytes. openReader must run first; until then every request returns null, status
 * gives -1, and the call reports failure or null. checkIDCard chains find, select and read under
 * one lock.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.common.apiutil.util.UsbChannel;
import com.common.entity.IdentityMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Driver of the USB ID-card reader, used when the service package is absent. Every command goes
 * out in the frame of ID-card security modules: AA AA AA 96 69, length (2 bytes, big-endian,
 * counting what follows it), command, parameter, data, and an XOR check byte over length..data.
 * Answers carry SW1 SW2 SW3 after the length; SW3 is 90 on success (9F when a card is found).
 */
public class T2OUSBReader {
    /**
     * Five bytes that start every frame in both directions; request rejects an answer whose first
     * five bytes differ.
     */
    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    /**
     * Passed to every write and read of one request; a read that returns nothing ends the request
     * with null.
     */
    private static final int TIMEOUT = 3000;
    /**
     * Values of SW3, the byte at index 9 of an answer; status results are compared with these.
     */
    private static final int SUCCESS = 0x90;
    private static final int CARD_FOUND = 0x9F;
    /** The compressed photo's size; a fingerprint record follows it in head_photo. */
    private static final int PHOTO_LENGTH = 1024;
    /**
     * usbModuleUpdate sends the firmware in slices of at most this many bytes; the last slice may
     * be shorter.
     */
    private static final int UPDATE_BLOCK = 1024;
    /**
     * Resource name that firmware() looks up relative to this class.
     */
    private static final String FIRMWARE = "t2o_firmware.bin";
    /**
     * decodeProjectBin returns this many leading bytes of the firmware.
     */
    private static final int FIRMWARE_INFO_LENGTH = 32;

    // command and parameter of each request
    private static final int[] FIND_CARD = {0x20, 0x01};
    private static final int[] SELECT_CARD = {0x20, 0x02};
    private static final int[] READ_CARD = {0x30, 0x01};
    private static final int[] READ_CARD_FINGERPRINT = {0x30, 0x10};
    private static final int[] SAM_ID = {0x12, 0xFF};
    private static final int[] VERSION = {0x61, 0x01};
    private static final int[] PHYSICAL_ADDRESS = {0x62, 0x01};
    private static final int[] TYPE_A_UID = {0x63, 0x01};
    private static final int[] TYPE_A_AUTHENTICATE = {0x63, 0x02};
    private static final int[] TYPE_A_READ = {0x63, 0x03};
    private static final int[] TYPE_A_WRITE = {0x63, 0x04};
    private static final int[] TYPE_A_ADD_SUB = {0x63, 0x05};
    private static final int[] WALLET_READ = {0x63, 0x06};
    private static final int[] WALLET_WRITE = {0x63, 0x07};
    private static final int[] CHANGE_KEY = {0x63, 0x08};
    private static final int[] APDU = {0x64, 0x01};
    private static final int[] DECODE_IMAGE = {0x66, 0x01};
    private static final int[] UPDATE_DATA = {0x65, 0x01};
    private static final int[] UPDATE_END = {0x65, 0x02};

    /**
     * Null while closed; openReader sets it and closeReader clears it, and request returns null
     * while it is null.
     */
    private UsbChannel channel;

    /**
     * Opens the first attached reader whose vendor and product ids are one of IdCard's pairs.
     */
    public synchronized boolean openReader(Context context) {
        // An already open channel is kept, so repeated calls open nothing new and just report
        // true.
        if (channel == null) {
            channel = UsbChannel.open(context, new UsbChannel.Matcher() {
                @Override
                public boolean matches(UsbDevice device, UsbInterface usbInterface) {
                    int vid = device.getVendorId();
                    int pid = device.getProductId();
                    return (vid == IdCard.READER_VID_BIG && pid == IdCard.READER_PID_BIG)
                            || (vid == IdCard.READER_VID_SMALL && pid == IdCard.READER_PID_SMALL)
                            || (vid == IdCard.READER_VID_WINDOWS && pid == IdCard.READER_PID_WINDOWS);
                }
            });
        }
        // False when no attached device matches any of the three vendor/product pairs.
        return channel != null;
    }

    public synchronized void closeReader() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    public boolean findIDCard() {
        // A found card answers with 9F rather than 90, so success here means CARD_FOUND; a null
        // answer gives -1 and so false.
        return status(request(FIND_CARD, new byte[0])) == CARD_FOUND;
    }

    public boolean selectIDCard() {
        return status(request(SELECT_CARD, new byte[0])) == SUCCESS;
    }

    /**
     * @return the raw answer, text and photo, that IdCard.decodeIdCardBaseInfo parses
     */
    public byte[] readIDCard() {
        return readIDCard(false);
    }

    public byte[] readIDCard(boolean fingerprint) {
        // The fingerprint variant sends parameter 10 instead of 01; getIDFinger looks for its data
        // after the first PHOTO_LENGTH bytes of the head photo.
        byte[] answer = request(fingerprint ? READ_CARD_FINGERPRINT : READ_CARD, new byte[0]);
        // The whole frame, preamble and check byte included, is returned; any status other than
        // success gives null.
        return status(answer) == SUCCESS ? answer : null;
    }

    public IdentityMsg checkIDCard() {
        return checkIDCard(false);
    }

    /**
     * Find, select and read the card, then parse what was read.
     */
    public synchronized IdentityMsg checkIDCard(boolean fingerprint) {
        // Short-circuit: select is sent only after a card is found, and nothing is read unless
        // both steps succeed.
        if (!findIDCard() || !selectIDCard()) {
            return null;
        }
        return IdCard.decodeIdCardBaseInfo(readIDCard(fingerprint));
    }

    /**
     * An ID card gives checkIDSuccess; else a type A card gives checkICSuccess with its UID; with
     * neither both failures are told.
     */
    public void checkID_IC(ReadCallBack callBack) {
        // Uses the read without fingerprint; a null identity falls through to the type A card.
        IdentityMsg identityMsg = checkIDCard();
        if (identityMsg != null) {
            callBack.checkIDSuccess(identityMsg);
            return;
        }
        // readUIDTypeA with delay 0 and automatic mode off.
        String uid = readUIDTypeA();
        if (uid != null) {
            callBack.checkICSuccess(uid);
        } else {
            callBack.checkIDfailed();
            callBack.checkICfailed();
        }
    }

    public String getVersion() {
        byte[] data = payload(request(VERSION, new byte[0]));
        // The payload bytes become text in the platform default charset.
        return data == null ? null : new String(data);
    }

    public String getIDSam() {
        // SAM id as uppercase hex, two digits per byte; null when the request fails.
        return hex(payload(request(SAM_ID, new byte[0])));
    }

    public byte[] getIDPhyAddr() {
        return payload(request(PHYSICAL_ADDRESS, new byte[0]));
    }

    /**
     * @return the compressed photo of a card read before
     */
    public byte[] getIDImage(IdentityMsg data) {
        byte[] photo = data.getHead_photo();
        // A photo shorter than PHOTO_LENGTH is copied whole; longer data keeps only the first 1024
        // bytes.
        return Arrays.copyOf(photo, Math.min(PHOTO_LENGTH, photo.length));
    }

    /**
     * The reader module turns the compressed photo into an image.
     */
    public Bitmap decodeIDImage(byte[] data) {
        // data goes out as the request's data bytes; BitmapFactory yields null when the returned
        // payload is not a decodable image.
        byte[] image = payload(request(DECODE_IMAGE, data));
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * @return the fingerprint of a card read with it, else null
     */
    public byte[] getIDFinger(IdentityMsg data) {
        byte[] photo = data.getHead_photo();
        // Only bytes past PHOTO_LENGTH count as fingerprint; a photo of 1024 bytes or fewer gives
        // null.
        return photo.length > PHOTO_LENGTH ? Arrays.copyOfRange(photo, PHOTO_LENGTH, photo.length) : null;
    }

    public byte[] sendAPDU(byte[] data) {
        // The APDU goes unchanged as data; the answer's payload comes back, or null on a failed
        // status.
        return payload(request(APDU, data));
    }

    public String readUIDTypeA() {
        return readUIDTypeA(0, false);
    }

    public String readUIDTypeA(boolean automatic) {
        return readUIDTypeA(0, automatic);
    }

    public String readUIDTypeA(int delay) {
        return readUIDTypeA(delay, false);
    }

    /**
     * @param delay     how long the module looks for a card, in milliseconds
     * @param automatic whether the module halts and selects again by itself
     * @return the card's UID in hex
     */
    public String readUIDTypeA(int delay, boolean automatic) {
        // Three data bytes: the automatic flag, then delay big-endian, so delay 1000 sends 03 E8
        // after the flag. Delays above 65535 keep only their low 16 bits.
        return hex(payload(request(TYPE_A_UID, new byte[]{(byte) (automatic ? 1 : 0), (byte) (delay >> 8), (byte) delay})));
    }

    public boolean passwordCheckTypeA(String block, String password) {
        // Defaults to key A.
        return passwordCheckTypeA(block, password, T2OReader.KEYA);
    }

    /**
     * Authenticates the block, in decimal, with the key in hex; later reads and writes go to it.
     *
     * @param passwordType T2OReader.KEYA, KEYB or CPU
     */
    public boolean passwordCheckTypeA(String block, String password, int passwordType) {
        // Key from hex, two digits per byte: "A0B1C2D3E4F5" gives six bytes, so data becomes eight
        // bytes.
        byte[] key = bytes(password);
        byte[] data = new byte[2 + key.length];
        // Block number parsed as decimal; the cast keeps only its low byte, so "260" is sent as 4.
        // A non-decimal string throws NumberFormatException.
        data[0] = (byte) Integer.parseInt(block);
        data[1] = (byte) passwordType;
        System.arraycopy(key, 0, data, 2, key.length);
        return status(request(TYPE_A_AUTHENTICATE, data)) == SUCCESS;
    }

    public String readDataTYPEA() {
        // The authenticated block's payload, returned as uppercase hex.
        return hex(payload(request(TYPE_A_READ, new byte[0])));
    }

    public boolean writeDataTypeA(String data) {
        // data is hex text, converted two digits per byte.
        return status(request(TYPE_A_WRITE, bytes(data))) == SUCCESS;
    }

    /**
     * Adds to or subtracts from the wallet of the block authenticated.
     *
     * @param type  T2OReader.ADD or SUB
     * @param value the amount, in decimal
     */
    public boolean addSubCommand(int type, String value) {
        // Amount parsed as decimal into 4 big-endian bytes, sent after the type byte: "300" gives
        // 00 00 01 2C.
        byte[] amount = int32(Integer.parseInt(value));
        return status(request(TYPE_A_ADD_SUB, new byte[]{(byte) type, amount[0], amount[1], amount[2], amount[3]})) == SUCCESS;
    }

    /**
     * @return the wallet of the block authenticated, in decimal
     */
    public String readWalletCommand() {
        byte[] data = payload(request(WALLET_READ, new byte[0]));
        // The first four payload bytes are read back big-endian as a signed int: 00 00 01 2C gives
        // "300", and FF FF FF FF gives "-1".
        return data == null ? null : String.valueOf((data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF));
    }

    public boolean writeWalletCommand(String data) {
        // Decimal text becomes 4 big-endian bytes, the same encoding as addSubCommand's amount.
        return status(request(WALLET_WRITE, int32(Integer.parseInt(data)))) == SUCCESS;
    }

    /**
     * Writes a new key, in hex, for the sector authenticated.
     */
    public boolean changePassword(String password) {
        // The new key is sent as hex bytes, two digits each.
        return status(request(CHANGE_KEY, bytes(password))) == SUCCESS;
    }

    /**
     * Sends the firmware that ships with the library to the module, block by block.
     */
    public boolean usbModuleUpdate(Context context) {
        byte[] firmware = firmware();
        // A missing firmware resource fails before the reader is touched; an already open reader
        // is reused.
        if (firmware == null || !openReader(context)) {
            return false;
        }
        // Example: 2500 bytes go out as 1024, 1024 and 452; the first block not answered with 90
        // stops the update and returns false.
        for (int offset = 0; offset < firmware.length; offset += UPDATE_BLOCK) {
            byte[] block = Arrays.copyOfRange(firmware, offset, Math.min(firmware.length, offset + UPDATE_BLOCK));
            if (status(request(UPDATE_DATA, block)) != SUCCESS) {
                return false;
            }
        }
        // The end request carries the total length, so 2500 is sent as 00 00 09 C4.
        return status(request(UPDATE_END, int32(firmware.length))) == SUCCESS;
    }

    /**
     * @return the information block at the head of the firmware
     */
    public byte[] decodeProjectBin() {
        byte[] firmware = firmware();
        // Arrays.copyOf pads with zeros when the firmware is shorter than 32 bytes.
        return firmware == null ? null : Arrays.copyOf(firmware, FIRMWARE_INFO_LENGTH);
    }

    private byte[] firmware() {
        // The name is relative, so it resolves in this class's package on the class path.
        InputStream in = T2OUSBReader.class.getResourceAsStream(FIRMWARE);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one request and reads the module's whole answer. Returns null when the reader is not
     * open, a transfer fails, or the answer's preamble or check byte is wrong.
     */
    private synchronized byte[] request(int[] command, byte[] data) {
        if (channel == null) {
            return null;
        }
        // The frame is preamble, 2 length bytes, command, parameter, data and check, so empty data
        // gives a 10-byte frame.
        byte[] frame = new byte[PREAMBLE.length + 5 + data.length];
        System.arraycopy(PREAMBLE, 0, frame, 0, PREAMBLE.length);
        // The length counts command, parameter and check plus the data, so empty data gives 3,
        // sent as 00 03.
        int length = data.length + 3;
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        frame[7] = (byte) command[0];
        frame[8] = (byte) command[1];
        System.arraycopy(data, 0, frame, 9, data.length);
        // The check byte is computed over the bytes before the last index, then written at that
        // index.
        frame[frame.length - 1] = check(frame, frame.length - 1);
        // A short write fails the whole request.
        if (channel.write(frame, TIMEOUT) != frame.length) {
            return null;
        }
        // Large enough for the preamble, the 2 length bytes and the largest 16-bit length.
        byte[] buffer = new byte[PREAMBLE.length + 2 + 65535];
        int got = 0;
        // Reads until the 7 header bytes are in, then until 7 + length bytes are held; the length
        // bytes are read only once got reaches 7. For example, length 0x0010 needs 23 bytes.
        while (got < 7 || got < 7 + ((buffer[5] & 0xFF) << 8 | (buffer[6] & 0xFF))) {
            int n = channel.read(buffer, got, TIMEOUT);
            // A timeout or error on any read gives null, even partway through an answer.
            if (n <= 0) {
                return null;
            }
            got += n;
        }
        // Bytes read past the stated length are dropped.
        byte[] answer = Arrays.copyOf(buffer, 7 + ((buffer[5] & 0xFF) << 8 | (buffer[6] & 0xFF)));
        // 11 is the shortest valid answer (preamble, length, SW1 to SW3 and check), so status and
        // payload can index without going out of range.
        if (answer.length < 11 || !Arrays.equals(PREAMBLE, Arrays.copyOf(answer, PREAMBLE.length))
                || check(answer, answer.length - 1) != answer[answer.length - 1]) {
            return null;
        }
        return answer;
    }

    /** XOR of the bytes from the length to end. */
    private static byte check(byte[] frame, int end) {
        byte x = 0;
        // Starts after the preamble; end is exclusive, so the check byte itself is left out.
        for (int i = PREAMBLE.length; i < end; i++) {
            x ^= frame[i];
        }
        return x;
    }

    private static int status(byte[] answer) {
        // Index 9 is SW3, after the preamble (5 bytes), the length (2), SW1 and SW2; -1 never
        // equals a valid status.
        return answer == null ? -1 : answer[9] & 0xFF;
    }

    /** The data of a successful answer, between its status and its check byte. */
    private static byte[] payload(byte[] answer) {
        // Drops everything up to SW3 and the trailing check byte; a success with no data gives an
        // empty array.
        return status(answer) == SUCCESS ? Arrays.copyOfRange(answer, 10, answer.length - 1) : null;
    }

    private static byte[] int32(int value) {
        // Big-endian: 300 gives 00 00 01 2C.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static String hex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Two uppercase digits per byte, so 0x0A gives "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        // An odd trailing digit is dropped, so "ABC" gives one byte, AB; non-hex digits throw
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
