/*
 * Stand-in for the payment connector (outside code, not part of the library): only the members the
 * mono/ wrappers use.
 */
package gr.edps.paymentconnector.payment;

public interface PaymentSyncInitialiseListener {
    void serviceConnected();
}
