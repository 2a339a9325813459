/*
 * Stand-in for the Mono runtime's side of PosUtil_InputListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.com.common.apiutil.pos.PosUtil_InputListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PosUtil_InputListenerImplementor.class)
public class PosUtil_InputListenerImplementorShadow {
    @Implementation
    protected void n_input(int p0, int p1) {
        Runtime.call(PosUtil_InputListenerImplementor.class, "n_input", p0, p1);
    }

    @Implementation
    protected void n_physical(int p0, int p1) {
        Runtime.call(PosUtil_InputListenerImplementor.class, "n_physical", p0, p1);
    }

    @Implementation
    protected void n_wiegandInput(byte[] p0) {
        Runtime.call(PosUtil_InputListenerImplementor.class, "n_wiegandInput", p0);
    }
}
