/*
 * Forwards a no-argument serviceConnected callback from Java to its managed handler through the
 * native n_serviceConnected. The static initializer registers the method table with the Mono
 * runtime before first use. The constructor activates the managed peer only for instances whose
 * runtime class is exactly this one.
 */
package mono.gr.edps.paymentconnector.payment;

public class PaymentSyncInitialiseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		gr.edps.paymentconnector.payment.PaymentSyncInitialiseListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_serviceConnected:()V:GetServiceConnectedHandler:GR.Edps.Paymentconnector.Payment.IPaymentSyncInitialiseListenerInvoker, EdpsPax\n" +
			"";
		// The first argument names the managed type, which is paired here with this Java class and
		// the method table built just above.
		mono.android.Runtime.register ("GR.Edps.Paymentconnector.Payment.IPaymentSyncInitialiseListenerImplementor, EdpsPax", PaymentSyncInitialiseListenerImplementor.class, __md_methods);
	}


	public PaymentSyncInitialiseListenerImplementor ()
	{
		super ();
		if (getClass () == PaymentSyncInitialiseListenerImplementor.class)
			mono.android.TypeManager.Activate ("GR.Edps.Paymentconnector.Payment.IPaymentSyncInitialiseListenerImplementor, EdpsPax", "", this, new java.lang.Object[] {  });
	}


	public void serviceConnected ()
	{
		// The native call is synchronous, so the managed handler runs on the calling thread and
		// this method returns only after it finishes.
		n_serviceConnected ();
	}

	private native void n_serviceConnected ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list grows with each call, and nothing here limits its size.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
