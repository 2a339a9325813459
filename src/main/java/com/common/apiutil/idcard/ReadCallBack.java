/*
 * T2OUSBReader.checkID_IC calls either one success method or both failure methods once per check.
 */
package com.common.apiutil.idcard;

import com.common.entity.IdentityMsg;

public interface ReadCallBack {
    void checkIDSuccess(IdentityMsg idcardinfo);

    void checkIDfailed();

    void checkICSuccess(String content);

    void checkICfailed();
}
