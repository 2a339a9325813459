/*
 * Handles every call made on the proxy. Object's own methods go to the handler itself, canInput is
 * translated, and every other method returns null. The frame's fields are read through getters
 * looked up by name on the class loaded from mContext's class loader, then copied into a library
 * CanRecvInfo.
 */
package com.common.apiutil.can;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind the proxy of the service's com.common.sdk.can.CanOperationListener: each frame the
 * service hands to canInput is copied into a CanRecvInfo and given to the caller's listener.
 */
public class CanOperationListenerHandler implements InvocationHandler {
    private final Context mContext;
    private final CanOperationListener mListener;

    public CanOperationListenerHandler(Context context, CanOperationListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString run on the handler, so the proxy behaves as an ordinary
        // object.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // With no listener set, the frame is dropped.
        if ("canInput".equals(method.getName()) && mListener != null) {
            // The frame is of the service's CanRecvInfo class, from the service class loader.
            Class<?> info = mContext.getClassLoader().loadClass("com.common.sdk.can.CanRecvInfo");
            Object frame = args[0];
            // Each getter result is cast to its library type; the service class is loaded again
            // for every frame.
            mListener.canInput(new CanRecvInfo((int) info.getMethod("getFormat").invoke(frame),
                    (int) info.getMethod("getType").invoke(frame),
                    (String) info.getMethod("getCanid").invoke(frame),
                    (byte[]) info.getMethod("getData").invoke(frame)));
        }
        return null;
    }
}
