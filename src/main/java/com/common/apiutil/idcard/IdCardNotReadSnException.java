/*
 * Checked CommonException without a message or fields.
 */
package com.common.apiutil.idcard;

import com.common.apiutil.CommonException;

public class IdCardNotReadSnException extends CommonException {
}
