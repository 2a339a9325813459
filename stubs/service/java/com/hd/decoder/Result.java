/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.hd.decoder;

/**
 * What the image decoder found.
 */
public class Result {
    private final int retVal;
    private final int codeType;
    private final byte[] data;

    public Result(int retVal, int codeType, byte[] data) {
        this.retVal = retVal;
        this.codeType = codeType;
        this.data = data;
    }

    public int getRetVal() {
        return retVal;
    }

    public int getCodeType() {
        return codeType;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data == null ? 0 : data.length;
    }
}
