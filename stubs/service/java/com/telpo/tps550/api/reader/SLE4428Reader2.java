/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.reader;

import android.content.Context;

public class SLE4428Reader2 extends SLE4428Reader {
    public SLE4428Reader2(Context context) {
        super(context);
    }
}
