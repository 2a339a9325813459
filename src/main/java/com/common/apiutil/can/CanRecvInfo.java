/*
 * Immutable holder for one CAN frame; getData returns the stored array itself, so the caller and
 * the holder share it.
 */
package com.common.apiutil.can;

/**
 * One received CAN frame, with the fields CanUtil.canSend sends.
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
