/*
 * Checked, message-less error that HardReader2Dept.open throws when a channel is already held.
 */
package com.common.apiutil;

public class DeviceAlreadyOpenException extends CommonException {
}
