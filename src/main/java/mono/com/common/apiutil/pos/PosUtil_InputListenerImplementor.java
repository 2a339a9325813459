/*
 * Receives three kinds of input callbacks from Java and passes each straight to a native method
 * backed by managed code on the Mono runtime: input and physical with a pair of ints, wiegandInput
 * with a byte array. Registration happens once in the static initializer, and construction binds
 * each object to its managed peer. After that, any of the three calls may arrive in any order.
 */
package mono.com.common.apiutil.pos;

public class PosUtil_InputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.apiutil.pos.PosUtil.InputListener
{
	public static final String __md_methods;
	static {
		// There is one entry per native method: "(II)V" is the JNI signature for two ints
		// returning void, and "([B)V" is the signature for one byte array.
		__md_methods = 
			"n_input:(II)V:GetInput_IIHandler:Com.Common.Apiutil.Pos.PosUtil/IInputListenerInvoker, TelpoBindingLibrary\n" +
			"n_physical:(II)V:GetPhysical_IIHandler:Com.Common.Apiutil.Pos.PosUtil/IInputListenerInvoker, TelpoBindingLibrary\n" +
			"n_wiegandInput:([B)V:GetWiegandInput_arrayBHandler:Com.Common.Apiutil.Pos.PosUtil/IInputListenerInvoker, TelpoBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Common.Apiutil.Pos.PosUtil+IInputListenerImplementor, TelpoBindingLibrary", PosUtil_InputListenerImplementor.class, __md_methods);
	}


	public PosUtil_InputListenerImplementor ()
	{
		super ();
		// The exact-class check keeps a subclass instance from being activated under this type's
		// managed name.
		if (getClass () == PosUtil_InputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Apiutil.Pos.PosUtil+IInputListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void input (int p0, int p1)
	{
		n_input (p0, p1);
	}

	private native void n_input (int p0, int p1);


	public void physical (int p0, int p1)
	{
		n_physical (p0, p1);
	}

	private native void n_physical (int p0, int p1);


	/**
	 * The array reference goes across as received, with no copy or null check on the Java side.
	 */
	public void wiegandInput (byte[] p0)
	{
		n_wiegandInput (p0);
	}

	private native void n_wiegandInput (byte[] p0);

	/**
	 * Keeps each added object strongly reachable from this instance until monodroidClearReferences
	 * runs; it stays null until the first addition.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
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
