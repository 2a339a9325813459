package com.common.apiutil.idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.entity.IdentityMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdCardDecodeTest {

    /** A raw answer of the ID module: header, lengths, 128 UTF-16LE characters, photo, fingerprint. */
    static byte[] record(String text, byte[] photo, byte[] finger) {
        boolean withFinger = finger != null;
        int lengths = withFinger ? 6 : 4;
        byte[] r = new byte[10 + lengths + 256 + photo.length + (withFinger ? finger.length : 0) + 1];
        byte[] head = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, (byte) ((r.length - 7) >> 8), (byte) (r.length - 7), 0, 0, (byte) 0x90, 1, 0, 4, 0};
        System.arraycopy(head, 0, r, 0, head.length);
        if (withFinger) {
            r[14] = 4;
        }
        byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(chars, 0, r, 10 + lengths, chars.length);
        System.arraycopy(photo, 0, r, 10 + lengths + 256, photo.length);
        if (withFinger) {
            System.arraycopy(finger, 0, r, 10 + lengths + 256 + photo.length, finger.length);
        }
        for (int i = 5; i < r.length - 1; i++) {
            r[r.length - 1] ^= r[i];
        }
        return r;
    }

    static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Text of a resident card with the fields at their places. */
    static String resident(String name, String sex, String nation, String address, String no) {
        return pad(name, 15) + sex + nation + "19900102" + pad(address, 35) + pad(no, 18)
                + pad("北京市公安局", 15) + "2015010120350101" + pad("", 9) + pad("", 2) + "   " + " " + "   ";
    }

    static byte[] filled(int n, int value) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) value);
        return b;
    }

    @Test
    public void residentCard() {
        byte[] photo = filled(1024, 7);
        IdentityMsg msg = IdCard.decodeIdCardBaseInfo(record(resident("张三", "1", "01", "北京市东城区1号A座", "110101199001021234"), photo, null));
        assertEquals(1295, record(resident("张三", "1", "01", "x", "1"), photo, null).length);
        assertEquals("张 三 ", msg.getName());
        assertEquals("男 / M", msg.getSex());
        assertEquals("汉", msg.getNation());
        assertEquals("1990.01.02", msg.getBorn());
        assertEquals("北京市东城区1号", msg.getAddress());
        assertEquals("110101199001021234", msg.getNo());
        assertEquals("北京市公安局", msg.getApartment());
        assertEquals("2015.01.01 - 2035.01.01", msg.getPeriod());
        assertNull(msg.getPassNum());
        assertArrayEquals(photo, msg.getHead_photo());
    }

    @Test
    public void nationCodes() {
        byte[] photo = new byte[1024];
        assertEquals("蒙古", IdCard.decodeIdCardBaseInfo(record(resident("李四", "2", "02", "x", "1"), photo, null)).getNation());
        assertEquals("其他", IdCard.decodeIdCardBaseInfo(record(resident("李四", "2", "99", "x", "1"), photo, null)).getNation());
        assertEquals("其他", IdCard.decodeIdCardBaseInfo(record(resident("李四", "2", "  ", "x", "1"), photo, null)).getNation());
        assertEquals("女 / F", IdCard.decodeIdCardBaseInfo(record(resident("李四", "2", "02", "x", "1"), photo, null)).getSex());
    }

    @Test
    public void foreignResidentCardWithFingerprint() {
        String text = pad("SMITH, JOHN WILLIAM ALEXANDER", 60) + "1" + pad("USA110079010101", 15) + "USA"
                + pad("史密斯", 15) + "2020010120300101" + "19790101" + "01" + "1500" + "I" + "   ";
        byte[] photo = filled(1024, 3);
        byte[] finger = filled(1024, 5);
        byte[] raw = record(text, photo, finger);
        assertEquals(2321, raw.length);
        IdentityMsg msg = IdCard.decodeIdCardBaseInfo(raw);
        assertEquals("SMITH, JOHN WILLIAM \n\t\t\tALEXANDER", msg.getName());
        assertEquals("USA110079010101", msg.getNo());
        assertEquals("USA", msg.getCountry());
        assertEquals("1979.01.01", msg.getBorn());
        assertEquals("2020.01.01 - 2030.01.01", msg.getPeriod());
        assertEquals("公安部/Ministry of Public Security", msg.getApartment());
        assertEquals("I", msg.getCard_type());
        assertArrayEquals(Arrays.copyOf(photo, 1024), Arrays.copyOf(msg.getHead_photo(), 1024));
        assertEquals(2048, msg.getHead_photo().length);
    }

    @Test
    public void wrongLengthGivesNull() {
        assertNull(IdCard.decodeIdCardBaseInfo(new byte[1296]));
        assertNull(IdCard.decodeIdCardBaseInfo(null));
    }
}
