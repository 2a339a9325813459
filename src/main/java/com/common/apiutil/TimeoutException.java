/*
 * Checked CommonException with no message and no state of its own.
 */
package com.common.apiutil;

public class TimeoutException extends CommonException {
}
