/*
 * Message-less checked exception extending CommonException.
 */
package com.common.apiutil.nfc.exception;

import com.common.apiutil.CommonException;

public class ReadWalletMoneyWrongException extends CommonException {
}
