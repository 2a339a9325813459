/*
 * Stand-in for the payment connector (outside code, not part of the library): only the members the
 * mono/ wrappers use.
 */
package gr.edps.paymentconnector.payment;

import gr.edps.paymentconnector.payment.model.printer.PrintResponse;

public interface PaymentPrintListener {
    void onPrintResponse(PrintResponse response);
}
