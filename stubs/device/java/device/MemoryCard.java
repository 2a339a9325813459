/*
 * Stand-in for a contact memory card that a run inserts (the device, not part of the library): an
 * SLE4428 (1 KB, 2-byte PSC, a protection bit for each byte, 8 tries) or an SLE4442 (256 bytes,
 * 3-byte PSC, protection bits for the first 32 bytes, 3 tries). Updates need the PSC verified.
 */
package device;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class MemoryCard {
    public final int type;
    public final byte[] memory;
    public final boolean[] protection;
    public byte[] psc;
    public byte[] userCode = {0x12, 0x34, 0x56, 0x78};
    public int errorCounter;
    private boolean verified;

    /**
     * @param type 1 for SLE4428, 2 for SLE4442
     */
    public MemoryCard(int type) {
        this.type = type;
        memory = new byte[type == 1 ? 1024 : 256];
        Arrays.fill(memory, (byte) 0xFF);
        protection = new boolean[type == 1 ? 1024 : 32];
        psc = type == 1 ? new byte[]{(byte) 0xFF, (byte) 0xFF} : new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        errorCounter = type == 1 ? 8 : 3;
    }

    public byte[] read(int addr, int len) {
        check(addr, len);
        return Arrays.copyOfRange(memory, addr, addr + len);
    }

    /** One byte a main-memory byte: 1 where it is protected. */
    public byte[] readProtection(int addr, int len) {
        check(addr, len);
        byte[] bits = new byte[len];
        for (int i = 0; i < len; i++) {
            bits[i] = (byte) (addr + i < protection.length && protection[addr + i] ? 1 : 0);
        }
        return bits;
    }

    /** Whether psc is the card's; a wrong one costs a try, and no tries left locks the card. */
    public boolean verify(byte[] psc) {
        checkPsc(psc);
        verified = errorCounter > 0 && Arrays.equals(psc, this.psc);
        if (errorCounter > 0) {
            errorCounter = verified ? (type == 1 ? 8 : 3) : errorCounter - 1;
        }
        return verified;
    }

    /** Refused before the PSC is verified, or where a protected byte would change. */
    public boolean write(int addr, byte[] data) {
        check(addr, data.length);
        if (!verified) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            if (addr + i < protection.length && protection[addr + i] && memory[addr + i] != data[i]) {
                return false;
            }
        }
        System.arraycopy(data, 0, memory, addr, data.length);
        return true;
    }

    public boolean changePsc(byte[] psc) {
        checkPsc(psc);
        if (!verified) {
            return false;
        }
        this.psc = psc.clone();
        return true;
    }

    private void check(int addr, int len) {
        if (addr < 0 || len < 0 || addr + len > memory.length) {
            throw new InvalidParameterException("address " + addr + ", length " + len);
        }
    }

    private void checkPsc(byte[] psc) {
        if (psc.length != this.psc.length) {
            throw new InvalidParameterException("PSC of " + psc.length + " bytes");
        }
    }
}
