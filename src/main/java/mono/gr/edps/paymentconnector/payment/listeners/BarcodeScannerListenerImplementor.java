/*
 * Bridges a Java barcode-scanner callback into managed code through the Mono runtime. The static
 * block registers the native method table, the constructor activates the matching managed peer,
 * and the callback is forwarded to a native method. A lazily built list holds Java objects for
 * that peer.
 */
package mono.gr.edps.paymentconnector.payment.listeners;

public class BarcodeScannerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		gr.edps.paymentconnector.payment.listeners.BarcodeScannerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native name, JNI signature, handler and invoker type, separated by
		// colons, and ends with a newline.
		__md_methods = 
			"n_onBarcodeScannerListener:(Lgr/edps/paymentconnector/payment/model/BarcodeScannerResponse;)V:GetOnBarcodeScannerListener_Lgr_edps_paymentconnector_payment_model_BarcodeScannerResponse_Handler:GR.Edps.Paymentconnector.Payment.Listeners.IBarcodeScannerListenerInvoker, EdpsPax\n" +
			"";
		mono.android.Runtime.register ("GR.Edps.Paymentconnector.Payment.Listeners.IBarcodeScannerListenerImplementor, EdpsPax", BarcodeScannerListenerImplementor.class, __md_methods);
	}


	public BarcodeScannerListenerImplementor ()
	{
		super ();
		// Activation runs only when exactly this class is constructed, not for subclasses.
		if (getClass () == BarcodeScannerListenerImplementor.class)
			mono.android.TypeManager.Activate ("GR.Edps.Paymentconnector.Payment.Listeners.IBarcodeScannerListenerImplementor, EdpsPax", "", this, new java.lang.Object[] {  });
	}


	public void onBarcodeScannerListener (gr.edps.paymentconnector.payment.model.BarcodeScannerResponse p0)
	{
		// The registered native method receives the response unchanged.
		n_onBarcodeScannerListener (p0);
	}

	private native void n_onBarcodeScannerListener (gr.edps.paymentconnector.payment.model.BarcodeScannerResponse p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use; clearing later empties it but keeps it allocated.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
