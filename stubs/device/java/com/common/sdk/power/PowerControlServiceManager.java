/*
 * Stand-in for the device framework's "PowerControl" system service (the device, not part of the
 * library): each switch keeps its state, 1 on and 0 off.
 */
package com.common.sdk.power;

import java.util.HashMap;
import java.util.Map;

public class PowerControlServiceManager {
    public final Map<String, Integer> switches = new HashMap<>();

    public int miscPower(String device, int power) {
        if (power != 0 && power != 1) {
            return -1;
        }
        switches.put(device, power);
        return 0;
    }

    public int fingerPrintPower(int power) {
        return miscPower("fingerPrintPower", power);
    }

    public int idcardPower(int power) {
        return miscPower("idcardPower", power);
    }

    public int ethernetPower(int power) {
        return miscPower("ethernetPower", power);
    }

    public int iccardPower(int power) {
        return miscPower("iccardPower", power);
    }

    public int psamcardPower(int power) {
        return miscPower("psamcardPower", power);
    }

    public int uhfPower(int power) {
        return miscPower("uhfPower", power);
    }

    public int decodePower(int power) {
        return miscPower("decodePower", power);
    }

    public int irisPower(int power) {
        return miscPower("irisPower", power);
    }

    public int pspPower(int power) {
        return miscPower("pspPower", power);
    }

    public int usbCameraPower(int power) {
        return miscPower("usbCameraPower", power);
    }

    public int zinkPower(int power) {
        return miscPower("zinkPower", power);
    }

    public int usbPower(int power) {
        return miscPower("usbPower", power);
    }

    public int usbNfcPower(int power) {
        return miscPower("usbNfcPower", power);
    }
}
