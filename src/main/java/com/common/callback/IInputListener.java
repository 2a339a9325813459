/*
 * Callback for input events: input gives a type and an integer value, and wiegandInput gives the
 * raw bytes of a Wiegand frame.
 */
package com.common.callback;

public interface IInputListener {
    void input(int type, int value);

    void wiegandInput(byte[] data);
}
