/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.hardreader;

public interface HardReaderListener {
    void onRecvData(byte[] data);
}
