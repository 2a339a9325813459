/*
 * Stand-in for the Mono runtime's side of IRSReaderListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.com.common.callback.IRSReaderListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IRSReaderListenerImplementor.class)
public class IRSReaderListenerImplementorShadow {
    @Implementation
    protected void n_onRecvData(byte[] p0) {
        Runtime.call(IRSReaderListenerImplementor.class, "n_onRecvData", p0);
    }
}
