/*
 * Stand-in for the Mono runtime's side of PaymentServiceListenerImplementor's natives (a
 * Robolectric shadow, not part of the library): each call goes to the managed type that the wrapper
 * registered, recorded by Runtime.
 */
package mono.android;

import mono.gr.edps.paymentconnector.payment.PaymentServiceListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentServiceListenerImplementor.class)
public class PaymentServiceListenerImplementorShadow {
    @Implementation
    protected void n_onIntegratorServiceConnected() {
        Runtime.call(PaymentServiceListenerImplementor.class, "n_onIntegratorServiceConnected");
    }
}
