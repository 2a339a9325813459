/*
 * Stand-in for the Mono runtime's side of CanOperationListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.com.common.apiutil.can.CanOperationListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CanOperationListenerImplementor.class)
public class CanOperationListenerImplementorShadow {
    @Implementation
    protected void n_canInput(com.common.apiutil.can.CanRecvInfo p0) {
        Runtime.call(CanOperationListenerImplementor.class, "n_canInput", p0);
    }
}
