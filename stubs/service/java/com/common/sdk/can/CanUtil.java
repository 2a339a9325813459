/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.sdk.can;

/**
 * The CAN bus as the framework's service has it; frames reach the listener as the service's own
 * CanRecvInfo.
 */
public class CanUtil extends CanServiceManager {

    public void canRecv(final CanOperationListener listener) {
        addListener(new com.common.apiutil.can.CanOperationListener() {
            @Override
            public void canInput(com.common.apiutil.can.CanRecvInfo info) {
                listener.canInput(new CanRecvInfo(info.getFormat(), info.getType(), info.getCanid(), info.getData()));
            }
        });
    }
}
