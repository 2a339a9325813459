/*
 * Single callback that reports whether an update finished successfully.
 */
package com.common.apiutil.idcard;

public interface T2OReaderCallBack {
    void updateComplete(boolean isSuccess);
}
