/*
 * Runs the library's CAN, sub-screen and power classes one after another against a single Device
 * under Robolectric, printing what each call returns; the method has no assertions, so the test
 * fails only if a call throws.
 */
package example;

import com.common.apiutil.can.CanOperationListener;
import com.common.apiutil.can.CanRecvInfo;
import com.common.apiutil.can.CanUtil;
import com.common.apiutil.lcd.SimpleSubLcd;
import com.common.apiutil.powercontrol.PowerControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import device.Device;

/**
 * The README's example, run on Robolectric: the library on the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {

    @Test
    public void run() {
        // Passing false removes the com.common.service package from the Robolectric package
        // manager, so the run uses a device without the service package installed.
        Device device = Device.create(false);

        CanUtil can = new CanUtil(device);
        can.open(250000);
        // The listener is registered before the sends below, so any frame the device delivers
        // while they run is printed.
        can.canRecv(new CanOperationListener() {
            @Override
            public void canInput(CanRecvInfo info) {
                System.out.println("CAN frame received: id " + info.getCanid() + ", data " + Arrays.toString(info.getData()));
            }
        });
        // The id is passed as a string: a short one with the standard frame format here, and a
        // longer one with the extended format on the next line.
        can.canSend(CanUtil.STANDARD_FRAME_FORMAT, CanUtil.DATA_FRAME_TYPE, "123", new byte[]{1, 2, 3});
        can.canSend(CanUtil.EXTEND_FRAME_FORMAT, CanUtil.DATA_FRAME_TYPE, "1ABCDE", new byte[]{4, 5});
        can.close();

        SimpleSubLcd lcd = new SimpleSubLcd(device);
        lcd.init();
        System.out.println("sub-screen shows \"Welcome\": " + lcd.show("Welcome")
                + ", size " + lcd.getScreenWidth() + "x" + lcd.getScreenHeight());

        // The argument 1 asks for power on, as the printed label says.
        System.out.println("USB power on: " + new PowerControl(device).usbPower(1));
    }
}
