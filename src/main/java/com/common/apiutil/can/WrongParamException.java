/*
 * Checked exception whose message is passed up to CommonException.
 */
package com.common.apiutil.can;

import com.common.apiutil.CommonException;

public class WrongParamException extends CommonException {
    public WrongParamException(String message) {
        super(message);
    }
}
