/*
 * Forwards Wiegand byte arrays from a Java listener interface to managed code through the single
 * native method n_wiegandInput. The static block registers that method with the Mono runtime once
 * per class load. The no-argument constructor then ties each instance to its managed counterpart.
 */
package mono.com.common.apiutil.pos;

public class PosUtil_WiegandInputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.apiutil.pos.PosUtil.WiegandInputListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_wiegandInput:([B)V:GetWiegandInput_arrayBHandler:Com.Common.Apiutil.Pos.PosUtil/IWiegandInputListenerInvoker, TelpoBindingLibrary\n" +
			"";
		// Because this runs in the static initializer, registration comes before the first
		// constructor call and before any n_wiegandInput call.
		mono.android.Runtime.register ("Com.Common.Apiutil.Pos.PosUtil+IWiegandInputListenerImplementor, TelpoBindingLibrary", PosUtil_WiegandInputListenerImplementor.class, __md_methods);
	}


	public PosUtil_WiegandInputListenerImplementor ()
	{
		super ();
		// The empty string and the empty array give the managed side a no-argument constructor
		// signature and an empty argument list.
		if (getClass () == PosUtil_WiegandInputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Apiutil.Pos.PosUtil+IWiegandInputListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void wiegandInput (byte[] p0)
	{
		n_wiegandInput (p0);
	}

	private native void n_wiegandInput (byte[] p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// A null list means nothing was ever added, so there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
