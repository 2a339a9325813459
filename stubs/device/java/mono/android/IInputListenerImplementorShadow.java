/*
 * Stand-in for the Mono runtime's side of IInputListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.com.common.callback.IInputListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IInputListenerImplementor.class)
public class IInputListenerImplementorShadow {
    @Implementation
    protected void n_input(int p0, int p1) {
        Runtime.call(IInputListenerImplementor.class, "n_input", p0, p1);
    }

    @Implementation
    protected void n_wiegandInput(byte[] p0) {
        Runtime.call(IInputListenerImplementor.class, "n_wiegandInput", p0);
    }
}
