/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.sdk.lcd;

import android.content.Context;

import com.common.sdk.subscreen.SubScreenServiceManager;

public class SimpleSubLcd extends SubScreenServiceManager {
    public SimpleSubLcd(Context context) {
    }
}
