/*
 * Carries two callbacks, an int-pair input and a Wiegand byte array, from Java into managed
 * handlers on the Mono runtime. The static initializer registers both native methods together.
 * Each public method is a one-line forward to its native counterpart, so all behavior lives in the
 * managed implementation.
 */
package mono.com.common.callback;

public class IInputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.common.callback.IInputListener
{
	public static final String __md_methods;
	static {
		// Both entries name the same managed invoker type and differ only in handler name and JNI
		// signature.
		__md_methods = 
			"n_input:(II)V:GetInput_IIHandler:Com.Common.Callback.IInputListenerInvoker, TelpoBindingLibrary\n" +
			"n_wiegandInput:([B)V:GetWiegandInput_arrayBHandler:Com.Common.Callback.IInputListenerInvoker, TelpoBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Common.Callback.IInputListenerImplementor, TelpoBindingLibrary", IInputListenerImplementor.class, __md_methods);
	}


	public IInputListenerImplementor ()
	{
		super ();
		if (getClass () == IInputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Common.Callback.IInputListenerImplementor, TelpoBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void input (int p0, int p1)
	{
		// The arguments cross in the same order, and no validation or range check applies on this
		// side.
		n_input (p0, p1);
	}

	private native void n_input (int p0, int p1);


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
		// Each call appends, so references accumulate until monodroidClearReferences empties the
		// list.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
