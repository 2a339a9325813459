/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.sdk.can;

/**
 * The service's own frame class, with the library's fields.
 */
public class CanRecvInfo extends com.common.apiutil.can.CanRecvInfo {

    public CanRecvInfo(int format, int type, String canid, byte[] data) {
        super(format, type, canid, data);
    }
}
