/*
 * Message-less exception; CardReader.open creates one only to print its stack trace.
 */
package com.common.apiutil;

public class NoClassObjectsException extends CommonException {
}
