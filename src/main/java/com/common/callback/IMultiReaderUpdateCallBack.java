/*
 * Callback told once an update finishes, with whether the update succeeded.
 */
package com.common.callback;

public interface IMultiReaderUpdateCallBack {
    void updateComplete(boolean isSuccess);
}
