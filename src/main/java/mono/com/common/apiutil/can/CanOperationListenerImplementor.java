/*
 * Bridges CAN receive callbacks from Java into a managed listener on the Mono runtime. The static
 * block registers the native method table once when the class loads, the constructor binds each
 * new object to its managed peer, and canInput hands its CanRecvInfo argument unchanged to the
 * native n_canInput.
 */
package mono.com.common.apiutil.can;

public class CanOperationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.apiutil.can.CanOperationListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds, colon-separated, the native method name, its JNI
		// signature, the handler name and the managed type that holds it.
		__md_methods = 
			"n_canInput:(Lcom/common/apiutil/can/CanRecvInfo;)V:GetCanInput_Lcom_common_apiutil_can_CanRecvInfo_Handler:Com.Common.Apiutil.Can.ICanOperationListenerInvoker, TelpoBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Common.Apiutil.Can.ICanOperationListenerImplementor, TelpoBindingLibrary", CanOperationListenerImplementor.class, __md_methods);
	}


	public CanOperationListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, so a subclass instance
		// is not bound here.
		if (getClass () == CanOperationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Apiutil.Can.ICanOperationListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void canInput (com.common.apiutil.can.CanRecvInfo p0)
	{
		n_canInput (p0);
	}

	private native void n_canInput (com.common.apiutil.can.CanRecvInfo p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first added reference, so an instance that never
		// receives one allocates nothing.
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
