package mono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.common.apiutil.can.CanRecvInfo;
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
import gr.edps.paymentconnector.payment.model.BarcodeScannerResponse;
import gr.edps.paymentconnector.payment.model.printer.PrintResponse;

@RunWith(RobolectricTestRunner.class)
public class MonoWrapperTest {

    @Test
    public void everyWrapperRegistersAndActivates() throws Exception {
        Class<?>[] wrappers = {CanOperationListenerImplementor.class, PosUtil_InputListenerImplementor.class,
                PosUtil_WiegandInputListenerImplementor.class, IDecodeReaderListenerImplementor.class,
                IInputListenerImplementor.class, IRSReaderListenerImplementor.class, PaymentPrintListenerImplementor.class,
                PaymentServiceListenerImplementor.class, PaymentSyncInitialiseListenerImplementor.class,
                BarcodeScannerListenerImplementor.class};
        // Counts are taken relative to this starting size, because other tests may already have
        // activated wrappers.
        int before = TypeManager.activated.size();
        for (Class<?> wrapper : wrappers) {
            Object peer = wrapper.getConstructor().newInstance();
            // An activation record is read as an array: element 0 is the type name that keys
            // Runtime's maps, and element 2 must be the peer just constructed.
            Object[] last = TypeManager.activated.get(TypeManager.activated.size() - 1);
            assertSame(peer, last[2]);
            assertSame(wrapper, Runtime.registeredClasses.get((String) last[0]));
            // The registered method text is compared with equals against the wrapper's static
            // __md_methods field, so equal text is enough.
            assertEquals(wrapper.getField("__md_methods").get(null), Runtime.registered.get((String) last[0]));
            assertTrue(peer instanceof IGCUserPeer);
        }
        assertEquals(before + wrappers.length, TypeManager.activated.size());
        // This covers every registration in the shared map, including those made by other tests.
        for (Map.Entry<String, String> entry : Runtime.registered.entrySet()) {
            assertTrue(entry.getValue().startsWith("n_"));
        }
        // Thirteen forwarded calls follow. There are three on the POS input listener, two on
        // IInputListener and one on each of the other eight wrappers, which the final size check
        // relies on.
        int calls = Runtime.calls.size();
        byte[] wiegand = {1, 2, 3};
        PosUtil_InputListenerImplementor posInput = new PosUtil_InputListenerImplementor();
        posInput.input(1, 2);
        assertLastCall(PosUtil_InputListenerImplementor.class, "n_input", 1, 2);
        posInput.physical(3, 4);
        assertLastCall(PosUtil_InputListenerImplementor.class, "n_physical", 3, 4);
        posInput.wiegandInput(wiegand);
        assertLastCall(PosUtil_InputListenerImplementor.class, "n_wiegandInput", wiegand);
        new PosUtil_WiegandInputListenerImplementor().wiegandInput(wiegand);
        assertLastCall(PosUtil_WiegandInputListenerImplementor.class, "n_wiegandInput", wiegand);
        IInputListenerImplementor input = new IInputListenerImplementor();
        input.input(5, 6);
        assertLastCall(IInputListenerImplementor.class, "n_input", 5, 6);
        input.wiegandInput(wiegand);
        assertLastCall(IInputListenerImplementor.class, "n_wiegandInput", wiegand);
        new IRSReaderListenerImplementor().onRecvData(wiegand);
        assertLastCall(IRSReaderListenerImplementor.class, "n_onRecvData", wiegand);
        new IDecodeReaderListenerImplementor().onRecvData(wiegand);
        assertLastCall(IDecodeReaderListenerImplementor.class, "n_onRecvData", wiegand);
        new CanOperationListenerImplementor().canInput(null);
        // The cast to Object makes the varargs a single null argument rather than a null array, so
        // the recorded arguments must be exactly one null.
        assertLastCall(CanOperationListenerImplementor.class, "n_canInput", (Object) null);
        PrintResponse printed = new PrintResponse();
        new PaymentPrintListenerImplementor().onPrintResponse(printed);
        assertLastCall(PaymentPrintListenerImplementor.class, "n_onPrintResponse", printed);
        new PaymentServiceListenerImplementor().onIntegratorServiceConnected();
        // With no arguments given, the recorded argument array must be empty.
        assertLastCall(PaymentServiceListenerImplementor.class, "n_onIntegratorServiceConnected");
        new PaymentSyncInitialiseListenerImplementor().serviceConnected();
        assertLastCall(PaymentSyncInitialiseListenerImplementor.class, "n_serviceConnected");
        BarcodeScannerResponse scanned = new BarcodeScannerResponse();
        new BarcodeScannerListenerImplementor().onBarcodeScannerListener(scanned);
        assertLastCall(BarcodeScannerListenerImplementor.class, "n_onBarcodeScannerListener", scanned);
        assertEquals(calls + 13, Runtime.calls.size());
    }

    /**
     * Compares the newest entry of Runtime.calls, read as type name, method name and argument
     * array, with the expected values. The type name is resolved to a class through
     * Runtime.registeredClasses, so the wrapper must have been registered first.
     */
    private static void assertLastCall(Class<?> wrapper, String method, Object... args) {
        Object[] call = Runtime.calls.get(Runtime.calls.size() - 1);
        assertSame(wrapper, Runtime.registeredClasses.get((String) call[0]));
        assertEquals(method, call[1]);
        assertArrayEquals(args, (Object[]) call[2]);
    }

    @Test
    public void wrappersAreTakenAsListeners() {
        Device device = Device.create(true);
        new DecodeReader(device).setDecodeReaderListener(new IDecodeReaderListenerImplementor());
        CanUtil can = new CanUtil(device);
        can.canRecv(new CanOperationListenerImplementor());
        assertEquals(0, can.open(250000));
        // The decode wrapper is constructed just before the CAN wrapper, so the check expects it
        // second-to-last among the activations.
        assertEquals("Com.Common.Callback.IDecodeReaderListenerImplementor, TelpoBindingLibrary",
                TypeManager.activated.get(TypeManager.activated.size() - 2)[0]);
        assertEquals(0, can.canSend(CanUtil.EXTEND_FRAME_FORMAT, CanUtil.DATA_FRAME_TYPE, "1A2B", new byte[]{1, 2, 3}));
        Object[] call = Runtime.calls.get(Runtime.calls.size() - 1);
        assertEquals("Com.Common.Apiutil.Can.ICanOperationListenerImplementor, TelpoBindingLibrary", call[0]);
        CanRecvInfo frame = (CanRecvInfo) ((Object[]) call[2])[0];
        assertEquals("1A2B", frame.getCanid());
        assertArrayEquals(new byte[]{1, 2, 3}, frame.getData());
    }
}
