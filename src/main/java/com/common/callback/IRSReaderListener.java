/*
 * Callback that receives data as raw byte arrays, one array per call.
 */
package com.common.callback;

public interface IRSReaderListener {
    void onRecvData(byte[] data);
}
