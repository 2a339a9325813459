/*
 * Connects a USB scan engine to listeners: open finds a CDC data interface, stores the channel and
 * starts one reader thread, and close stops that thread. The thread loops only while mChannel
 * still refers to the channel it was started with, so clearing the field is what stops it. Each
 * successful read is copied into its own array and given to every listener in order.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.util.UsbChannel;
import com.common.callback.IDecodeReaderListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Driver of the USB scan engine, used when the service package is absent. The engine shows a USB
 * serial (CDC data) interface and sends each decoded code as one bulk IN transfer; open starts a
 * thread that reads them and hands each code to the listeners.
 */
public class HardReader2Dept {
    /**
     * Bounds each blocking read, so the thread notices close after at most one read timeout.
     */
    private static final int READ_TIMEOUT = 100;
    private final Context mContext;
    /**
     * Copy-on-write, so listeners added while the thread reads are seen by later codes without
     * locking; a listener added twice receives each code twice.
     */
    private final List<IDecodeReaderListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the reader thread sees close clear it.
     */
    private volatile UsbChannel mChannel;
    private Thread mReadThread;

    public HardReader2Dept(Context context) {
        mContext = context;
    }

    public void addHardReaderListener(IDecodeReaderListener listener) throws CommonException {
        mListeners.add(listener);
    }

    /**
     * @param port reserved
     * @return 0 once the engine is open and read
     */
    public synchronized int open(int port) throws CommonException {
        // close resets this field to null, so open can be called again after a close; port is not
        // used.
        if (mChannel != null) {
            throw new DeviceAlreadyOpenException();
        }
        final UsbChannel channel = UsbChannel.open(mContext, new UsbChannel.Matcher() {
            @Override
            public boolean matches(UsbDevice device, UsbInterface usbInterface) {
                return usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA;
            }
        });
        if (channel == null) {
            throw new DeviceNotFoundException();
        }
        mChannel = channel;
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (mChannel == channel) {
                    int len = channel.read(buffer, 0, READ_TIMEOUT);
                    if (len > 0) {
                        // Each listener gets a fresh array holding exactly the bytes read, so the
                        // buffer can be reused for the next read.
                        byte[] code = Arrays.copyOf(buffer, len);
                        for (IDecodeReaderListener listener : mListeners) {
                            listener.onRecvData(code);
                        }
                    }
                }
            }
        });
        mReadThread.start();
        return 0;
    }

    public synchronized int close() throws CommonException {
        if (mChannel == null) {
            throw new DeviceNotOpenException();
        }
        UsbChannel channel = mChannel;
        // Cleared before joining; this is what ends the loop in the reader thread.
        mChannel = null;
        try {
            // Joins first so the channel is closed only after the thread has stopped reading it;
            // an interrupted join still closes the channel.
            mReadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        channel.close();
        return 0;
    }
}
