/*
 * Thrown by HardReader2Dept.open and ICCardReader.open when no USB interface matches.
 */
package com.common.apiutil;

public class DeviceNotFoundException extends CommonException {
}
