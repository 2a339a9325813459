/*
 * Sits behind the service's proxy and forwards calls by method name. The two failures and the IC
 * success pass straight through; an ID success is converted first. Unknown methods are ignored and
 * return null, which matches the void callbacks.
 */
package com.common.apiutil.idcard;

import com.alibaba.fastjson.JSON;
import com.common.entity.IdentityMsg;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind a proxy of the service's ReadCallBack, a class of the service's own class loader: each
 * result goes to the caller's callback, the identity copied into the library's IdentityMsg.
 */
public class ReadCallBackHandler implements InvocationHandler {
    private final ReadCallBack mCallBack;

    public ReadCallBackHandler(ReadCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object's methods run on the handler, so the proxy's equals, hashCode and toString work.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if ("checkIDSuccess".equals(method.getName())) {
            // fastjson round trip: the service object is written as JSON and read back as
            // IdentityMsg, so fields match by property name.
            mCallBack.checkIDSuccess(JSON.parseObject(JSON.toJSONString(args[0]), IdentityMsg.class));
        } else if ("checkIDfailed".equals(method.getName())) {
            mCallBack.checkIDfailed();
        } else if ("checkICSuccess".equals(method.getName())) {
            mCallBack.checkICSuccess((String) args[0]);
        } else if ("checkICfailed".equals(method.getName())) {
            mCallBack.checkICfailed();
        }
        return null;
    }
}
