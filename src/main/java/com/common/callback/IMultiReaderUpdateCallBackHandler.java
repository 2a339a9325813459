/*
 * Forwards calls made on a dynamic proxy to a plain IMultiReaderUpdateCallBack, so the caller's
 * callback can stand in for a callback interface that is reached only by reflection.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind a proxy of the service's T2OReaderCallBack: updateComplete goes to the caller's callback.
 */
public class IMultiReaderUpdateCallBackHandler implements InvocationHandler {
    private final IMultiReaderUpdateCallBack mCallBack;

    public IMultiReaderUpdateCallBackHandler(IMultiReaderUpdateCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as equals, hashCode and toString run on this handler, so the proxy
        // behaves as its handler does.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if ("updateComplete".equals(method.getName()) && mCallBack != null) {
            // The boxed Boolean in the first argument is unboxed, and calls to any other method
            // name are ignored.
            mCallBack.updateComplete((Boolean) args[0]);
        }
        return null;
    }
}
