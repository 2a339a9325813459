/*
 * Forwards a no-argument connection callback from Java to managed code.
 * onIntegratorServiceConnected calls the native n_onIntegratorServiceConnected, whose handler is
 * registered with the Mono runtime in the static block. The constructor binds each instance to its
 * managed peer before the callback can reach it.
 */
package mono.gr.edps.paymentconnector.payment;

public class PaymentServiceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		gr.edps.paymentconnector.payment.PaymentServiceListener
{
	public static final String __md_methods;
	static {
		// "()V" is the JNI signature for a method with no parameters and a void return.
		__md_methods = 
			"n_onIntegratorServiceConnected:()V:GetOnIntegratorServiceConnectedHandler:GR.Edps.Paymentconnector.Payment.IPaymentServiceListenerInvoker, EdpsPax\n" +
			"";
		mono.android.Runtime.register ("GR.Edps.Paymentconnector.Payment.IPaymentServiceListenerImplementor, EdpsPax", PaymentServiceListenerImplementor.class, __md_methods);
	}


	public PaymentServiceListenerImplementor ()
	{
		super ();
		if (getClass () == PaymentServiceListenerImplementor.class)
			mono.android.TypeManager.Activate ("GR.Edps.Paymentconnector.Payment.IPaymentServiceListenerImplementor, EdpsPax", "", this, new java.lang.Object[] {  });
	}


	public void onIntegratorServiceConnected ()
	{
		// No argument or state crosses the boundary, so the call itself is the whole event.
		n_onIntegratorServiceConnected ();
	}

	private native void n_onIntegratorServiceConnected ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Calling this before any addition does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
