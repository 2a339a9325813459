/*
 * Stand-in for the Mono runtime's side of IDecodeReaderListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.com.common.callback.IDecodeReaderListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IDecodeReaderListenerImplementor.class)
public class IDecodeReaderListenerImplementorShadow {
    @Implementation
    protected void n_onRecvData(byte[] p0) {
        Runtime.call(IDecodeReaderListenerImplementor.class, "n_onRecvData", p0);
    }
}
