/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.apiutil.idcard;

import com.common.entity.IdentityMsg;

/**
 * The service's own ReadCallBack: the same name as the library's, a class of its own loader.
 */
public interface ReadCallBack {
    void checkIDSuccess(IdentityMsg idcardinfo);

    void checkIDfailed();

    void checkICSuccess(String content);

    void checkICfailed();
}
