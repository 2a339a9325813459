/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.sdk.can;

/**
 * The service's own frame class.
 */
public class CanRecvInfo {
    private final int format;
    private final int type;
    private final String canid;
    private final byte[] data;

    public CanRecvInfo(int format, int type, String canid, byte[] data) {
        this.format = format;
        this.type = type;
        this.canid = canid;
        this.data = data;
    }

    public int getFormat() {
        return format;
    }

    public int getType() {
        return type;
    }

    public String getCanid() {
        return canid;
    }

    public byte[] getData() {
        return data;
    }
}
