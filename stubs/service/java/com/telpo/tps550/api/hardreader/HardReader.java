/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.hardreader;

import android.os.Handler;

import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.callback.IDecodeReaderListener;

import java.util.Arrays;

import device.Device;

/**
 * The scan reader: powered, then opened; each code scanned goes to the listener and the handler,
 * and the last one is kept for get.
 */
public class HardReader {
    private final Device device = Device.current();
    private final Handler handler;
    private HardReaderListener listener;
    private boolean powered;
    private byte[] last;
    private final IDecodeReaderListener reader = new IDecodeReaderListener() {
        @Override
        public void onRecvData(byte[] data) {
            last = data;
            if (listener != null) {
                listener.onRecvData(data);
            }
            if (handler != null) {
                handler.obtainMessage(0, data).sendToTarget();
            }
        }
    };

    public HardReader() {
        this(null);
    }

    public HardReader(Handler handler) {
        this.handler = handler;
    }

    public void open(int readerid) throws DeviceAlreadyOpenException, DeviceNotOpenException {
        if (!powered) {
            throw new DeviceNotOpenException();
        }
        if (device.scanListeners.contains(reader)) {
            throw new DeviceAlreadyOpenException();
        }
        device.scanListeners.add(reader);
    }

    public void close() throws DeviceNotOpenException {
        if (!device.scanListeners.remove(reader)) {
            throw new DeviceNotOpenException();
        }
    }

    /** Copies the last code into buffer; its length, or 0 when none came. */
    public int get(byte[] buffer) {
        if (last == null) {
            return 0;
        }
        int n = Math.min(buffer.length, last.length);
        System.arraycopy(last, 0, buffer, 0, n);
        last = null;
        return n;
    }

    public boolean powerOn() {
        powered = true;
        return true;
    }

    public boolean powerOff() {
        powered = false;
        return true;
    }

    public void setHardReaderListener(HardReaderListener listener) {
        this.listener = listener;
    }
}
