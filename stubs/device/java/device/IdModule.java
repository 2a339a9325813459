/*
 * Stand-in for the ID-card reader module (the device, not part of the library): the ID card and
 * the type A cards (M1 and CPU) that a run puts on it, and the module's answers to find, select and
 * read, as the service package and the USB reader stand-ins give them.
 */
package device;

import com.common.apiutil.idcard.IdCard;
import com.common.entity.IdentityMsg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IdModule {
    public static final int PHOTO_WIDTH = 102;
    public static final int PHOTO_HEIGHT = 126;
    /** The card's text fields as the card holds them (codes, not display text). */
    public IdentityMsg card;
    public byte[] fingerprint;
    public byte[] physicalAddress = {1, 2, 3, 4, 5, 6, 7, 8};
    public M1Card typeA;
    public SmartCard cpuCard;
    public String version = "IDM 2.1";
    public byte[] samId = {5, 1, 0x20, 0x20, 1, 1, 0, 0, 0, 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public int firmwareLength = -1;
    private boolean found;
    private boolean selected;
    private int block = -1;
    private boolean updating;

    public boolean find() {
        found = card != null;
        selected = false;
        return found;
    }

    public boolean select() {
        selected = found;
        return selected;
    }

    /** The raw answer to a read, text and photo (and fingerprint), after find and select. */
    public byte[] read(boolean withFingerprint) {
        if (!selected) {
            return null;
        }
        found = false;
        selected = false;
        return record(card, withFingerprint ? fingerprint : null);
    }

    /** Find, select, read and parse, as the service does. */
    public IdentityMsg check(boolean withFingerprint) {
        find();
        select();
        return parse(read(withFingerprint));
    }

    /** The library's parse of a raw record. */
    public static IdentityMsg parse(byte[] raw) {
        return IdCard.decodeIdCardBaseInfo(raw);
    }

    /**
     * The module's answer to a read: header (AA AA AA 96 69, length, 00 00 90), the lengths, 128
     * UTF-16LE characters, the photo (and fingerprint), and the check byte.
     */
    public static byte[] record(IdentityMsg msg, byte[] finger) {
        String text = "I".equals(msg.getCard_type())
                ? pad(msg.getName(), 60) + pad(msg.getSex(), 1) + pad(msg.getNo(), 15) + pad(msg.getCountry(), 3)
                + pad(msg.getCn_name(), 15) + pad(msg.getPeriod(), 16) + pad(msg.getBorn(), 8)
                + pad(msg.getIdcard_version(), 2) + pad(msg.getApartment(), 4) + "I" + pad(msg.getReserve(), 3)
                : pad(msg.getName(), 15) + pad(msg.getSex(), 1) + pad(msg.getNation(), 2) + pad(msg.getBorn(), 8)
                + pad(msg.getAddress(), 35) + pad(msg.getNo(), 18) + pad(msg.getApartment(), 15)
                + pad(msg.getPeriod(), 16) + pad(msg.getPassNum(), 9) + pad(msg.getIssuesNum(), 2) + "   "
                + pad(msg.getCardSignal(), 1) + "   ";
        byte[] photo = Arrays.copyOf(msg.getHead_photo(), 1024);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 0, 0, 0, (byte) 0x90, 1, 0, 4, 0}, 0, 14);
        if (finger != null) {
            out.write(new byte[]{4, 0}, 0, 2);
        }
        out.write(text.getBytes(StandardCharsets.UTF_16LE), 0, 256);
        out.write(photo, 0, photo.length);
        if (finger != null) {
            out.write(Arrays.copyOf(finger, 1024), 0, 1024);
        }
        out.write(0);
        byte[] r = out.toByteArray();
        r[5] = (byte) ((r.length - 7) >> 8);
        r[6] = (byte) (r.length - 7);
        for (int i = 5; i < r.length - 1; i++) {
            r[r.length - 1] ^= r[i];
        }
        return r;
    }

    private static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.substring(0, n);
    }

    /**
     * The module's decoding of a compressed photo: here a plain placeholder, a BMP of the photo's
     * size in one colour. Null for no data.
     */
    public static byte[] decodePhoto(byte[] compressed) {
        if (compressed == null || compressed.length == 0) {
            return null;
        }
        int row = (PHOTO_WIDTH * 3 + 3) & ~3;
        int size = 54 + row * PHOTO_HEIGHT;
        byte[] bmp = new byte[size];
        bmp[0] = 'B';
        bmp[1] = 'M';
        le(bmp, 2, size);
        le(bmp, 10, 54);
        le(bmp, 14, 40);
        le(bmp, 18, PHOTO_WIDTH);
        le(bmp, 22, PHOTO_HEIGHT);
        bmp[26] = 1;
        bmp[28] = 24;
        for (int y = 0; y < PHOTO_HEIGHT; y++) {
            for (int x = 0; x < PHOTO_WIDTH; x++) {
                int p = 54 + y * row + x * 3;
                bmp[p] = (byte) 0xC0;
                bmp[p + 1] = (byte) 0x80;
                bmp[p + 2] = 0x40;
            }
        }
        return bmp;
    }

    private static void le(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    // type A card: the block of the last authentication is the one read and written

    public String uid() {
        return typeA == null ? null : hex(typeA.uid);
    }

    public boolean authenticate(int block, int keyType, byte[] key) {
        this.block = block;
        return typeA != null && typeA.authenticate(block / 4, keyType, key);
    }

    public byte[] readBlock() {
        return typeA == null ? null : typeA.read(block);
    }

    public boolean writeBlock(byte[] data) {
        return typeA != null && typeA.write(block, data);
    }

    public Integer readWallet() {
        return typeA == null ? null : typeA.readWallet(block);
    }

    public boolean writeWallet(int value) {
        return typeA != null && typeA.initWallet(block, value);
    }

    /** @param type 1 adds, 2 subtracts */
    public boolean addSub(int type, int value) {
        return typeA != null && typeA.change(block, type == 1 ? value : -value) && typeA.transfer(block);
    }

    public boolean changeKey(byte[] key) {
        return typeA != null && typeA.changeKey(key);
    }

    /** The type A CPU card's answer to an APDU; none without a CPU card. */
    public byte[] apdu(byte[] command) {
        return cpuCard == null ? null : cpuCard.answer(command);
    }

    /** Takes one block of firmware; the first block after an end starts the update afresh. */
    public boolean update(byte[] block) {
        if (!updating) {
            firmware.reset();
            updating = true;
        }
        firmware.write(block, 0, block.length);
        return true;
    }

    /** Ends an update: accepted when all the firmware announced arrived. */
    public boolean updateEnd(int length) {
        updating = false;
        firmwareLength = length;
        return firmware.size() == length;
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
