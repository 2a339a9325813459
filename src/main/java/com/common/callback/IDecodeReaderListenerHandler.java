/*
 * Forwards calls made on a dynamic proxy to a plain IDecodeReaderListener, so the caller's
 * listener can stand in for a listener interface that is known only by reflection.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind a proxy of the service's decode listener: onRecvData goes to the caller's listener.
 */
public class IDecodeReaderListenerHandler implements InvocationHandler {
    private final IDecodeReaderListener mListener;

    public IDecodeReaderListenerHandler(IDecodeReaderListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as equals, hashCode and toString run on this handler, so the proxy
        // compares and hashes as its handler does.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // Calls to other method names are dropped, and the first argument is taken as the data
        // array.
        if ("onRecvData".equals(method.getName()) && mListener != null) {
            mListener.onRecvData((byte[]) args[0]);
        }
        return null;
    }
}
