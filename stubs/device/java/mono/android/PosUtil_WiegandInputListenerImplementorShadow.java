/*
 * Stand-in for the Mono runtime's side of PosUtil_WiegandInputListenerImplementor's natives (a
 * Robolectric shadow, not part of the library): each call goes to the managed type that the wrapper
 * registered, recorded by Runtime.
 */
package mono.android;

import mono.com.common.apiutil.pos.PosUtil_WiegandInputListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PosUtil_WiegandInputListenerImplementor.class)
public class PosUtil_WiegandInputListenerImplementorShadow {
    @Implementation
    protected void n_wiegandInput(byte[] p0) {
        Runtime.call(PosUtil_WiegandInputListenerImplementor.class, "n_wiegandInput", p0);
    }
}
