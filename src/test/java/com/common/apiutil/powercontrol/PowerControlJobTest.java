/*
 * Turns every PowerControl switch on through the service package and through the system service,
 * expecting 0 from each call and -1 for state 2. On the system-service path the simulated device
 * stores each switch under its method name. The test can therefore count the 14 distinct switches
 * and see a later call overwrite a stored state.
 */
package com.common.apiutil.powercontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PowerControlJobTest {

    private static void everySwitch(PowerControl power, int state) {
        assertEquals(0, power.fingerPrintPower(state));
        assertEquals(0, power.idcardPower(state));
        assertEquals(0, power.ethernetPower(state));
        assertEquals(0, power.iccardPower(state));
        assertEquals(0, power.psamcardPower(state));
        assertEquals(0, power.uhfPower(state));
        assertEquals(0, power.decodePower(state));
        assertEquals(0, power.irisPower(state));
        assertEquals(0, power.pspPower(state));
        assertEquals(0, power.usbCameraPower(state));
        assertEquals(0, power.zinkPower(state));
        assertEquals(0, power.usbPower(state));
        assertEquals(0, power.usbNfcPower(state));
        assertEquals(0, power.miscPower("printer", state));
        // State 2 is refused with -1.
        assertEquals(-1, power.usbPower(2));
    }

    @Test
    public void throughServicePackage() {
        everySwitch(new PowerControl(Device.create(true)), 1);
    }

    @Test
    public void throughSystemService() {
        Device device = Device.create(false);
        everySwitch(new PowerControl(device), 1);
        // Thirteen named switches plus the printer misc switch make 14 entries.
        assertEquals(14, device.power.switches.size());
        assertEquals(Integer.valueOf(1), device.power.switches.get("zinkPower"));
        // A new PowerControl on the same device overwrites zinkPower from 1 to 0.
        new PowerControl(device).zinkPower(0);
        assertEquals(Integer.valueOf(0), device.power.switches.get("zinkPower"));
    }
}
