/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.sdk.can;

public interface CanOperationListener {
    void canInput(CanRecvInfo info);
}
