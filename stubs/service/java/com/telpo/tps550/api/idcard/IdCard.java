/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.idcard;

import android.content.Context;

/**
 * The service's ID-card reader for a reader that needs the Context's USB permission.
 */
public class IdCard extends com.common.apiutil.idcard.IdCard {
    public IdCard(Context context) {
        super(context.getPackageName());
    }
}
