/*
 * Checked exception with an optional message; the library's other exception types extend it,
 * directly or through a subclass.
 */
package com.common.apiutil;

/**
 * Base of the library's checked exceptions.
 */
public class CommonException extends Exception {
    public CommonException() {
    }

    public CommonException(String message) {
        super(message);
    }
}
