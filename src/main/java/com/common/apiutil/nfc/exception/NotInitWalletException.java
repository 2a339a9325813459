/*
 * Checked CommonException with no message.
 */
package com.common.apiutil.nfc.exception;

import com.common.apiutil.CommonException;

public class NotInitWalletException extends CommonException {
}
