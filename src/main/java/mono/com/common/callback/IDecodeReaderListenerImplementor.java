/*
 * Routes received byte data from a Java decode-reader callback into managed code. onRecvData hands
 * its array to the native n_onRecvData, whose managed handler is named in the registration table.
 * Each instance is linked to its managed peer when it is constructed.
 */
package mono.com.common.callback;

public class IDecodeReaderListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.callback.IDecodeReaderListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRecvData:([B)V:GetOnRecvData_arrayBHandler:Com.Common.Callback.IDecodeReaderListenerInvoker, TelpoBindingLibrary\n" +
			"";
		// Pairs the managed type name with this Java class so the runtime can resolve n_onRecvData
		// to its handler.
		mono.android.Runtime.register ("Com.Common.Callback.IDecodeReaderListenerImplementor, TelpoBindingLibrary", IDecodeReaderListenerImplementor.class, __md_methods);
	}


	public IDecodeReaderListenerImplementor ()
	{
		super ();
		if (getClass () == IDecodeReaderListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Callback.IDecodeReaderListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onRecvData (byte[] p0)
	{
		// This is a pure pass-through: the array's length and content are not inspected here.
		n_onRecvData (p0);
	}

	private native void n_onRecvData (byte[] p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are allowed, so adding the same object twice stores it twice.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
