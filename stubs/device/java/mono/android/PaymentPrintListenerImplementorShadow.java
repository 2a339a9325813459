/*
 * Stand-in for the Mono runtime's side of PaymentPrintListenerImplementor's natives (a Robolectric
 * shadow, not part of the library): each call goes to the managed type that the wrapper registered,
 * recorded by Runtime.
 */
package mono.android;

import mono.gr.edps.paymentconnector.payment.PaymentPrintListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentPrintListenerImplementor.class)
public class PaymentPrintListenerImplementorShadow {
    @Implementation
    protected void n_onPrintResponse(gr.edps.paymentconnector.payment.model.printer.PrintResponse p0) {
        Runtime.call(PaymentPrintListenerImplementor.class, "n_onPrintResponse", p0);
    }
}
