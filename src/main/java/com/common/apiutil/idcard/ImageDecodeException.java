/*
 * Message-less checked exception extending CommonException.
 */
package com.common.apiutil.idcard;

import com.common.apiutil.CommonException;

public class ImageDecodeException extends CommonException {
}
