/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.reader;

import android.content.Context;

/**
 * The service's SLE4442 reader, with the card's protection memory.
 */
public class SLE4442Reader extends SLE4428Reader {

    public SLE4442Reader(Context context) {
        super(2);
    }

    /** One bit a byte of the first 32 bytes, bit 0 of the first byte for address 0; 1 = writable. */
    public byte[] readProtectionMemory() {
        byte[] flags = card().readProtection(0, 32);
        byte[] bits = new byte[4];
        for (int i = 0; i < 32; i++) {
            if (flags[i] == 0) {
                bits[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return bits;
    }
}
