/*
 * Stand-in for the payment connector (outside code, not part of the library): only the members the
 * mono/ wrappers use.
 */
package gr.edps.paymentconnector.payment.listeners;

import gr.edps.paymentconnector.payment.model.BarcodeScannerResponse;

public interface BarcodeScannerListener {
    void onBarcodeScannerListener(BarcodeScannerResponse response);
}
