/*
 * Receives each CAN frame after CanOperationListenerHandler copies it from the service's frame
 * object.
 */
package com.common.apiutil.can;

public interface CanOperationListener {
    void canInput(CanRecvInfo info);
}
