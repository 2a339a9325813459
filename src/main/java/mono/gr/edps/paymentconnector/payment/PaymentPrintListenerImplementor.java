/*
 * Delivers print results from a Java payment connector to a managed listener. onPrintResponse
 * forwards its PrintResponse object to the native n_onPrintResponse, whose handler is named in the
 * static registration table. Registration happens once when the class loads. The constructor then
 * activates each instance, so it is linked to a managed object before any of its methods can be
 * called.
 */
package mono.gr.edps.paymentconnector.payment;

public class PaymentPrintListenerImplementor
	implements
		mono.android.IGCUserPeer,
		gr.edps.paymentconnector.payment.PaymentPrintListener
{
	public static final String __md_methods;
	static {
		// The single entry's JNI signature takes one PrintResponse object and returns void.
		__md_methods = 
			"n_onPrintResponse:(Lgr/edps/paymentconnector/payment/model/printer/PrintResponse;)V:GetOnPrintResponse_Lgr_edps_paymentconnector_payment_model_printer_PrintResponse_Handler:GR.Edps.Paymentconnector.Payment.IPaymentPrintListenerInvoker, EdpsPax\n" +
			"";
		mono.android.Runtime.register ("GR.Edps.Paymentconnector.Payment.IPaymentPrintListenerImplementor, EdpsPax", PaymentPrintListenerImplementor.class, __md_methods);
	}


	public PaymentPrintListenerImplementor ()
	{
		super ();
		if (getClass () == PaymentPrintListenerImplementor.class)
			mono.android.TypeManager.Activate ("GR.Edps.Paymentconnector.Payment.IPaymentPrintListenerImplementor, EdpsPax", "", this, new java.lang.Object[] {  });
	}


	public void onPrintResponse (gr.edps.paymentconnector.payment.model.printer.PrintResponse p0)
	{
		// The PrintResponse reference is handed over exactly as received, including null.
		n_onPrintResponse (p0);
	}

	private native void n_onPrintResponse (gr.edps.paymentconnector.payment.model.printer.PrintResponse p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// References are stored in insertion order, and nothing here removes a single entry.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
