/*
 * Checked exception carrying a message through to CommonException.
 */
package com.common.apiutil.idcard;

import com.common.apiutil.CommonException;

public class IdCardInitFailException extends CommonException {
    public IdCardInitFailException(String message) {
        super(message);
    }
}
