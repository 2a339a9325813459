/*
 * Holds two listener interfaces; the outer class has no members of its own.
 */
package com.common.apiutil.pos;

public class PosUtil {

    public interface InputListener {
        void input(int type, int value);

        void physical(int type, int value);

        void wiegandInput(byte[] data);
    }

    public interface WiegandInputListener {
        void wiegandInput(byte[] data);
    }
}
