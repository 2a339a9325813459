/*
 * Stand-in for the Mono runtime's side of PaymentSyncInitialiseListenerImplementor's natives (a
 * Robolectric shadow, not part of the library): each call goes to the managed type that the wrapper
 * registered, recorded by Runtime.
 */
package mono.android;

import mono.gr.edps.paymentconnector.payment.PaymentSyncInitialiseListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentSyncInitialiseListenerImplementor.class)
public class PaymentSyncInitialiseListenerImplementorShadow {
    @Implementation
    protected void n_serviceConnected() {
        Runtime.call(PaymentSyncInitialiseListenerImplementor.class, "n_serviceConnected");
    }
}
