/*
 * Checks CanUtil's open, send, receive and close cycle over both routes that Device.create offers:
 * through the service package and through the system service. It also checks CanUtil2's configure,
 * filter, write and read on a channel, and the two failure codes the facades return. The test
 * device loops each sent frame back, and the frame reaches the registered listener before canSend
 * returns, so no waiting is needed.
 */
package com.common.apiutil.can;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class CanJobTest {

    /**
     * Both route tests share these assertions, so CanUtil has to behave the same whichever route
     * servicePackage selects.
     */
    private static void sendAndReceive(boolean servicePackage) {
        CanUtil can = new CanUtil(Device.create(servicePackage));
        final List<CanRecvInfo> received = new ArrayList<>();
        assertEquals(0, can.open(250000));
        // getStatus is 1 while the bus is open and 0 after close.
        assertEquals(1, can.getStatus());
        // The bit rate can be changed on an open bus without reopening it.
        assertEquals(0, can.setBitRate(500000));
        can.canRecv(new CanOperationListener() {
            @Override
            public void canInput(CanRecvInfo info) {
                received.add(info);
            }
        });
        // The CAN id is passed as a hex string and comes back unchanged as "1A2B".
        assertEquals(0, can.canSend(CanUtil.EXTEND_FRAME_FORMAT, CanUtil.DATA_FRAME_TYPE, "1A2B", new byte[]{1, 2, 3}));
        assertEquals(1, received.size());
        assertEquals(CanUtil.EXTEND_FRAME_FORMAT, received.get(0).getFormat());
        assertEquals(CanUtil.DATA_FRAME_TYPE, received.get(0).getType());
        assertEquals("1A2B", received.get(0).getCanid());
        assertArrayEquals(new byte[]{1, 2, 3}, received.get(0).getData());
        assertEquals(0, can.close());
        assertEquals(0, can.getStatus());
        // canSend after close fails with -1 and does not reopen the bus.
        assertEquals(-1, can.canSend(CanUtil.STANDARD_FRAME_FORMAT, CanUtil.DATA_FRAME_TYPE, "1", new byte[]{1}));
    }

    @Test
    public void canUtilThroughServicePackage() {
        sendAndReceive(true);
    }

    @Test
    public void canUtilThroughSystemService() {
        sendAndReceive(false);
    }

    @Test
    public void canUtil2WritesAndReads() {
        CanUtil2 can = new CanUtil2(Device.create(false));
        // Channel 1 is configured here; channel 2 never is, so the write on channel 2 below fails
        // with -1.
        assertEquals(0, can.configMode(1, 0, 250000, CanUtil2.CAN_ID_STANDARD, CanUtil2.CAN_RTR_DATA));
        assertEquals(0, can.configFilter(1, 0, 0, 0, 0x123, 0x7FF, 1, 0));
        // Length 3 sends only the first three of the four bytes, which read then returns as {9, 8,
        // 7}.
        assertEquals(0, can.write(1, 0, CanUtil2.CAN_ID_STANDARD, new byte[]{9, 8, 7, 6}, 3));
        assertArrayEquals(new byte[]{9, 8, 7}, can.read(1, 0));
        // read returns null once the only queued frame has been taken.
        assertNull(can.read(1, 0));
        assertEquals(-1, can.write(2, 0, CanUtil2.CAN_ID_STANDARD, new byte[]{1}, 1));
    }

    @Test
    public void failureCodes() throws Exception {
        // the target throws: 0xF008
        CanUtil2 can2 = new CanUtil2(Device.create(false));
        can2.configMode(1, 0, 250000, CanUtil2.CAN_ID_STANDARD, CanUtil2.CAN_RTR_DATA);
        // A null data array makes the target method throw, and write returns 0xF008 instead of
        // passing the exception on.
        assertEquals(0xF008, can2.write(1, 0, 0, null, 1));
        // the target lacks the method: 0xF007
        CanUtil can = new CanUtil(Device.create(false));
        // Replaces the private clazz field with Object, which has no matching method, to reach the
        // 0xF007 path.
        Field clazz = CanUtil.class.getDeclaredField("clazz");
        clazz.setAccessible(true);
        clazz.set(can, Object.class);
        assertEquals(0xF007, can.open(250000));
    }
}
