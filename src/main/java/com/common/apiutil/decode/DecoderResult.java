/*
 * Immutable holder set once through the constructor; getData returns the array it was given, so
 * callers share that array.
 */
package com.common.apiutil.decode;

/**
 * What the image decoder found: the code's bytes, its kind, its length and the decoder's return
 * value.
 */
public class DecoderResult {
    private final byte[] data;
    private final int kind;
    private final int len;
    private final int retval;

    public DecoderResult(byte[] data, int kind, int len, int retval) {
        this.data = data;
        this.kind = kind;
        this.len = len;
        this.retval = retval;
    }

    public byte[] getData() {
        return data;
    }

    public int getKind() {
        return kind;
    }

    public int getLen() {
        return len;
    }

    public int getRetval() {
        return retval;
    }
}
