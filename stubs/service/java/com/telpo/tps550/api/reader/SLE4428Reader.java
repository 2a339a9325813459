/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.reader;

import android.content.Context;

import device.Device;
import device.MemoryCard;

/**
 * The service's SLE4428 reader, over the memory card in the device's contact card slot.
 */
public class SLE4428Reader {
    protected final Device device = Device.current();
    protected final int type;

    public SLE4428Reader(Context context) {
        this(1);
    }

    protected SLE4428Reader(int type) {
        this.type = type;
    }

    public boolean open() {
        return device.memoryCard != null && device.memoryCard.type == type;
    }

    public byte[] readMainMemory(int addr, int length) {
        return card().read(addr, length);
    }

    public boolean pscVerify(byte[] psc) {
        return card().verify(psc);
    }

    public boolean updateMainMemory(int addr, byte[] data) {
        return card().write(addr, data);
    }

    public boolean pscModify(byte[] psc) {
        return card().changePsc(psc);
    }

    public byte[] getUserCode() {
        return card().userCode;
    }

    protected MemoryCard card() {
        if (!open()) {
            throw new IllegalStateException("no card of type " + type);
        }
        return device.memoryCard;
    }
}
