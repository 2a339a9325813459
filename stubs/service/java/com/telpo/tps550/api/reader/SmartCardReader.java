/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.reader;

import android.content.Context;

import device.Device;
import device.SmartCard;

/**
 * The service's smart card and PSAM reader, over the cards in the device's slots.
 */
public class SmartCardReader {
    private final Device device = Device.current();
    private final int slot;

    public SmartCardReader(Context context) {
        this(context, 0);
    }

    public SmartCardReader(Context context, int slot) {
        this.slot = slot;
    }

    public SmartCardReader(Context context, int slot, int param) {
        this(context, slot);
    }

    public boolean open() {
        return device.smartCards[slot] != null;
    }

    public byte[] transmit(byte[] apdu) {
        return transmit(apdu, slot);
    }

    public byte[] transmit(byte[] apdu, int slot) {
        return card(slot).answer(apdu.clone());
    }

    public int getProtocol() {
        return getProtocol(slot);
    }

    public int getProtocol(int slot) {
        return card(slot).protocol;
    }

    public int set_mode(int mode, int param) {
        if (mode != 0 && mode != 1) {
            return -1;
        }
        card(slot).protocol = mode;
        return 0;
    }

    public int set_pps(int param1, int param2) {
        return param1 == 0 || param1 == 1 ? 0 : -1;
    }

    private SmartCard card(int slot) {
        if (slot < 0 || slot >= device.smartCards.length) {
            throw new java.security.InvalidParameterException("slot " + slot);
        }
        if (device.smartCards[slot] == null) {
            throw new IllegalStateException("no card in slot " + slot);
        }
        return device.smartCards[slot];
    }
}
