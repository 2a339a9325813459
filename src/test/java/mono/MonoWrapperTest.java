package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.common.callback.IDecodeReaderListenerImplementor;

import org.junit.Test;

public class MonoWrapperTest {

    @Test
    public void wrapperRegistersAndActivates() {
        IDecodeReaderListenerImplementor peer = new IDecodeReaderListenerImplementor();
        String type = "Com.Common.Callback.IDecodeReaderListenerImplementor, TelpoBindingLibrary";
        assertTrue(Runtime.registered.get(type).startsWith("n_onRecvData:([B)V:GetOnRecvData_arrayBHandler:"));
        assertSame(IDecodeReaderListenerImplementor.class, Runtime.registeredClasses.get(type));
        Object[] last = TypeManager.activated.get(TypeManager.activated.size() - 1);
        assertEquals(type, last[0]);
        assertSame(peer, last[2]);
    }
}
