/*
 * Callback that receives the raw bytes of one decoded scan per call.
 */
package com.common.callback;

public interface IDecodeReaderListener {
    void onRecvData(byte[] data);
}
