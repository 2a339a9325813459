/*
 * Passes received byte data from a Java reader listener to managed code through n_onRecvData,
 * which is registered with the Mono runtime in the static block. Apart from the interface and
 * managed type names, it follows the decode-reader wrapper: register once, activate on
 * construction, and forward each callback unchanged.
 */
package mono.com.common.callback;

public class IRSReaderListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.callback.IRSReaderListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRecvData:([B)V:GetOnRecvData_arrayBHandler:Com.Common.Callback.IRSReaderListenerInvoker, TelpoBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Common.Callback.IRSReaderListenerImplementor, TelpoBindingLibrary", IRSReaderListenerImplementor.class, __md_methods);
	}


	public IRSReaderListenerImplementor ()
	{
		super ();
		// This call is skipped when the runtime class is a subclass of this one.
		if (getClass () == IRSReaderListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Callback.IRSReaderListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onRecvData (byte[] p0)
	{
		n_onRecvData (p0);
	}

	private native void n_onRecvData (byte[] p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but does not null it, so later additions reuse the same
		// instance.
		if (refList != null)
			refList.clear ();
	}
}
