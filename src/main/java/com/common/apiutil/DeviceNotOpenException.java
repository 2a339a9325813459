/*
 * Thrown by HardReader2Dept.close and by ICCardReader's commands while no channel is held.
 */
package com.common.apiutil;

public class DeviceNotOpenException extends CommonException {
}
