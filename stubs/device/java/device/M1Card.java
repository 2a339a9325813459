/*
 * Stand-in for a contactless M1 (type A) card that a run puts on a reader (the device, not part of
 * the library): 16 sectors of 4 blocks of 16 bytes, each sector with its key A and key B in its last
 * block, and value blocks with a transfer buffer.
 */
package device;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class M1Card {
    public static class WrongParamException extends IllegalArgumentException {
        WrongParamException(String message) {
            super(message);
        }
    }

    public static class NotInitWalletException extends IllegalStateException {
    }

    public final byte[] uid;
    public final byte[][] blocks = new byte[64][16];
    private int authenticatedSector = -1;
    private Integer buffer;

    public M1Card(byte[] uid) {
        this.uid = uid;
        for (int sector = 0; sector < 16; sector++) {
            // Only the keys are set, to FF bytes. Block 0 stays zero instead of holding the UID,
            // and the access-bit bytes 6 to 9 stay zero, unlike a real card.
            Arrays.fill(blocks[sector * 4 + 3], 0, 6, (byte) 0xFF);
            Arrays.fill(blocks[sector * 4 + 3], 10, 16, (byte) 0xFF);
        }
    }

    /**
     * @param keyType 0 for key A, 1 for key B
     */
    public boolean authenticate(int sector, int keyType, byte[] key) {
        if (sector < 0 || sector > 15 || key.length != 6) {
            throw new WrongParamException("sector or key");
        }
        byte[] trailer = blocks[sector * 4 + 3];
        int offset = keyType == 1 ? 10 : 0;
        authenticatedSector = Arrays.equals(key, Arrays.copyOfRange(trailer, offset, offset + 6)) ? sector : -1;
        return authenticatedSector == sector;
    }

    public byte[] read(int block) {
        // Here any authenticated key gives every block of its sector, including the trailer with
        // key A in clear. A real card checks access bits and never reveals key A.
        return check(block) ? blocks[block].clone() : null;
    }

    public boolean write(int block, byte[] data) {
        if (data.length != 16) {
            throw new WrongParamException("block data");
        }
        if (!check(block)) {
            return false;
        }
        blocks[block] = data.clone();
        return true;
    }

    /** Writes a value block: value, its inverse, value, and the address the same way. */
    public boolean initWallet(int block, int value) {
        return write(block, ByteBuffer.allocate(16).putInt(Integer.reverseBytes(value)).putInt(Integer.reverseBytes(~value))
                .putInt(Integer.reverseBytes(value)).put((byte) block).put((byte) ~block).put((byte) block).put((byte) ~block).array());
    }

    /** The value of a value block; null when it is no value block. */
    public Integer readWallet(int block) {
        byte[] b = read(block);
        if (b == null) {
            return null;
        }
        ByteBuffer v = ByteBuffer.wrap(b);
        int value = Integer.reverseBytes(v.getInt());
        if (Integer.reverseBytes(v.getInt()) != ~value || Integer.reverseBytes(v.getInt()) != value) {
            throw new NotInitWalletException();
        }
        return value;
    }

    /** Increments (amount > 0) or decrements the value block into the transfer buffer. */
    public boolean change(int block, int amount) {
        Integer value = readWallet(block);
        if (value == null) {
            return false;
        }
        buffer = value + amount;
        return true;
    }

    public boolean restore(int block) {
        Integer value = readWallet(block);
        buffer = value;
        return value != null;
    }

    public boolean transfer(int block) {
        if (!check(block) || buffer == null) {
            return false;
        }
        boolean done = initWallet(block, buffer);
        buffer = null;
        return done;
    }

    /** Sets key A of the sector authenticated. */
    public boolean changeKey(byte[] key) {
        if (authenticatedSector < 0 || key.length != 6) {
            return false;
        }
        System.arraycopy(key, 0, blocks[authenticatedSector * 4 + 3], 0, 6);
        return true;
    }

    /** Whether the block lies in the sector authenticated. */
    private boolean check(int block) {
        if (block < 0 || block > 63) {
            throw new WrongParamException("block " + block);
        }
        return block / 4 == authenticatedSector;
    }
}
