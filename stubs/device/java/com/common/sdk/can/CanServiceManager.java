/*
 * Stand-in for the device framework's "CanService" system service (the device, not part of the
 * library). A frame sent is received back by the listeners; frames written to a configured CAN
 * device are read back from it.
 */
package com.common.sdk.can;

import com.common.apiutil.can.CanOperationListener;
import com.common.apiutil.can.CanRecvInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class CanServiceManager {
    private final List<CanOperationListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Queue<byte[]>> devices = new HashMap<>();
    private int status;
    public int bitRate;

    public int open(int baudRate) {
        if (baudRate <= 0) {
            return -1;
        }
        bitRate = baudRate;
        status = 1;
        return 0;
    }

    public int close() {
        status = 0;
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public int setBitRate(int baudRate) {
        if (baudRate <= 0) {
            return -1;
        }
        bitRate = baudRate;
        return 0;
    }

    public int canSend(int format, int type, String canid, byte[] data) {
        if (status != 1) {
            return -1;
        }
        for (CanOperationListener listener : listeners) {
            listener.canInput(new CanRecvInfo(format, type, canid, data));
        }
        return 0;
    }

    public void addListener(CanOperationListener listener) {
        listeners.add(listener);
    }

    public int configMode(int id, int cmd, int baudRate, int canID, int canIdMode) {
        if (baudRate <= 0) {
            return -1;
        }
        devices.put(id, new ArrayDeque<byte[]>());
        return 0;
    }

    public int configFilter(int id, int cmd, int canid, int canMask, int stdcanid, int stdcanMask, int enableLimit, int width) {
        return devices.containsKey(id) ? 0 : -1;
    }

    public int write(int id, int cmd, int canID, byte[] data, int dataLen) {
        Queue<byte[]> frames = devices.get(id);
        if (frames == null || dataLen < 0 || dataLen > data.length) {
            return -1;
        }
        byte[] frame = new byte[dataLen];
        System.arraycopy(data, 0, frame, 0, dataLen);
        frames.add(frame);
        return 0;
    }

    public byte[] read(int id, int cmd) {
        Queue<byte[]> frames = devices.get(id);
        return frames == null ? null : frames.poll();
    }
}
