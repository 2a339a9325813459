/*
 * Stand-in for the Mono runtime's side of BarcodeScannerListenerImplementor's natives (a
 * Robolectric shadow, not part of the library): each call goes to the managed type that the wrapper
 * registered, recorded by Runtime.
 */
package mono.android;

import mono.gr.edps.paymentconnector.payment.listeners.BarcodeScannerListenerImplementor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BarcodeScannerListenerImplementor.class)
public class BarcodeScannerListenerImplementorShadow {
    @Implementation
    protected void n_onBarcodeScannerListener(gr.edps.paymentconnector.payment.model.BarcodeScannerResponse p0) {
        Runtime.call(BarcodeScannerListenerImplementor.class, "n_onBarcodeScannerListener", p0);
    }
}
