package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.common.apiutil.can.CanUtil;
import com.common.apiutil.decode.DecodeReader;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.common.apiutil.can.CanOperationListenerImplementor;
import mono.com.common.apiutil.pos.PosUtil_InputListenerImplementor;
import mono.com.common.apiutil.pos.PosUtil_WiegandInputListenerImplementor;
import mono.com.common.callback.IDecodeReaderListenerImplementor;
import mono.com.common.callback.IInputListenerImplementor;
import mono.com.common.callback.IRSReaderListenerImplementor;
import mono.gr.edps.paymentconnector.payment.PaymentPrintListenerImplementor;
import mono.gr.edps.paymentconnector.payment.PaymentServiceListenerImplementor;
import mono.gr.edps.paymentconnector.payment.PaymentSyncInitialiseListenerImplementor;
import mono.gr.edps.paymentconnector.payment.listeners.BarcodeScannerListenerImplementor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MonoWrapperTest {

    @Test
    public void everyWrapperRegistersAndActivates() throws Exception {
        Class<?>[] wrappers = {CanOperationListenerImplementor.class, PosUtil_InputListenerImplementor.class,
                PosUtil_WiegandInputListenerImplementor.class, IDecodeReaderListenerImplementor.class,
                IInputListenerImplementor.class, IRSReaderListenerImplementor.class, PaymentPrintListenerImplementor.class,
                PaymentServiceListenerImplementor.class, PaymentSyncInitialiseListenerImplementor.class,
                BarcodeScannerListenerImplementor.class};
        int before = TypeManager.activated.size();
        for (Class<?> wrapper : wrappers) {
            Object peer = wrapper.getConstructor().newInstance();
            Object[] last = TypeManager.activated.get(TypeManager.activated.size() - 1);
            assertSame(peer, last[2]);
            assertSame(wrapper, Runtime.registeredClasses.get((String) last[0]));
            assertEquals(wrapper.getField("__md_methods").get(null), Runtime.registered.get((String) last[0]));
            assertTrue(peer instanceof IGCUserPeer);
        }
        assertEquals(before + wrappers.length, TypeManager.activated.size());
        for (Map.Entry<String, String> entry : Runtime.registered.entrySet()) {
            assertTrue(entry.getValue().startsWith("n_"));
        }
    }

    @Test
    public void wrappersAreTakenAsListeners() {
        Device device = Device.create(true);
        new DecodeReader(device).setDecodeReaderListener(new IDecodeReaderListenerImplementor());
        CanUtil can = new CanUtil(device);
        can.canRecv(new CanOperationListenerImplementor());
        assertEquals(0, can.open(250000));
        assertEquals("Com.Common.Callback.IDecodeReaderListenerImplementor, TelpoBindingLibrary",
                TypeManager.activated.get(TypeManager.activated.size() - 2)[0]);
    }
}
