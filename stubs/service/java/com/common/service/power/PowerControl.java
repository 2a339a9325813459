/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.service.power;

import android.content.Context;

import com.common.sdk.power.PowerControlServiceManager;

public class PowerControl extends PowerControlServiceManager {
    public PowerControl(Context context) {
    }
}
