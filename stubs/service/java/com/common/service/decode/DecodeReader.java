/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.service.decode;

import android.content.Context;

import com.common.callback.IDecodeReaderListener;

import device.Device;

/**
 * The scan engine: while open, each code the run scans goes to the listener.
 */
public class DecodeReader {
    private final Device device = Device.current();
    private IDecodeReaderListener listener;
    private final IDecodeReaderListener forward = new IDecodeReaderListener() {
        @Override
        public void onRecvData(byte[] data) {
            if (listener != null) {
                listener.onRecvData(data);
            }
        }
    };

    public DecodeReader(Context context) {
    }

    public void setDecodeReaderListener(IDecodeReaderListener listener) {
        this.listener = listener;
    }

    public int open(int port) {
        if (device.scanListeners.contains(forward)) {
            return -1;
        }
        device.scanListeners.add(forward);
        return 0;
    }

    public int close() {
        return device.scanListeners.remove(forward) ? 0 : -1;
    }
}
