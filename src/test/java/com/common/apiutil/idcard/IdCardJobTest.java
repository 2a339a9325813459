/*
 * Drives IdCard end to end against a simulated Device that holds an ID card, a type A card and a
 * module. It checks that the static API and the instance methods return the same card data.
 * Building an IdCard binds the later static calls to that device, so every test constructs one
 * before calling open or any static reader. Open is refused while the reader is already open, and
 * close returns -1 once it is closed. The shared record helper turns ReadCallBack events into
 * strings, so the kind and order of callbacks can be compared as one list.
 */
package com.common.apiutil.idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.TimeoutException;
import com.common.entity.IdentityMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.Cards;
import device.Device;
import device.IdModule;

@RunWith(RobolectricTestRunner.class)
public class IdCardJobTest {

    /**
     * Each callback appends one tagged entry: the ID number for ID success and the content for IC
     * success. A test can then assert which path checkID_IC took and in what order.
     */
    static ReadCallBack record(final List<String> events) {
        return new ReadCallBack() {
            @Override
            public void checkIDSuccess(IdentityMsg idcardinfo) {
                events.add("ID " + idcardinfo.getNo());
            }

            @Override
            public void checkIDfailed() {
                events.add("ID failed");
            }

            @Override
            public void checkICSuccess(String content) {
                events.add("IC " + content);
            }

            @Override
            public void checkICfailed() {
                events.add("IC failed");
            }
        };
    }

    @Test
    public void readsACard() throws Exception {
        Device device = Cards.deviceWithCards(true);
        IdCard idCard = new IdCard(IdCard.IDREADER_TYPE_USB, device);
        // The static read is refused until open has been called, even though the constructor
        // already has the device.
        assertThrows(DeviceNotOpenException.class, () -> IdCard.checkIdCard(1000));
        IdCard.open();
        assertThrows(DeviceAlreadyOpenException.class, IdCard::open);
        // The name comes back with padding spaces between and after the characters, so the
        // expected value keeps them.
        IdentityMsg msg = IdCard.checkIdCard(1000);
        assertEquals("张 三 ", msg.getName());
        assertEquals("汉", msg.getNation());
        assertEquals("110101199001021234", msg.getNo());
        assertEquals("2015.01.01 - 2035.01.01", msg.getPeriod());
        assertEquals("110101199001021234", idCard.checkIdCardOverseas(1000).getNo());
        assertEquals("110101199001021234", idCard.checkIdCardOverseas().getNo());
        // Photo data is the 1024 bytes of value 7 that Cards puts on the card, and the fingerprint
        // is 1024 bytes of value 5. The static getters and the overseas getters must agree on
        // both.
        assertArrayEquals(Cards.filled(1024, 7), IdCard.getIdCardImage());
        assertArrayEquals(Cards.filled(1024, 7), idCard.getIdCardImageOverseas(msg));
        assertArrayEquals(Cards.filled(1024, 5), IdCard.getFringerPrint());
        assertArrayEquals(Cards.filled(1024, 5), idCard.getFringerPrintOverseas(msg));
        Bitmap photo = IdCard.decodeIdCardImage(IdCard.getIdCardImage());
        assertEquals(IdModule.PHOTO_WIDTH, photo.getWidth());
        assertEquals(IdModule.PHOTO_HEIGHT, idCard.decodeIdCardImageOverseas(msg.getHead_photo()).getHeight());
        File saved = File.createTempFile("photo", ".bmp");
        // saveIdCardImage returns 0 on success, and the written file is exactly as long as the
        // decoded photo.
        assertEquals(0, IdCard.saveIdCardImage(IdCard.getIdCardImage(), saved.getPath()));
        assertEquals(IdModule.decodePhoto(msg.getHead_photo()).length, saved.length());
        byte[] image = new byte[40000];
        // getimage fills the 40000-byte buffer and returns the same decoded length that the saved
        // file has.
        assertEquals(saved.length(), IdCard.getimage(image, msg.getHead_photo()));
        assertEquals("0501202001010000000112345678" + "9ABC", IdCard.getSAM());
        assertEquals("IDM 2.1", IdCard.getVersion());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, IdCard.getPhyAddr());
        assertTrue(idCard.resetModule());
        assertEquals(0, IdCard.resetModule(1));
        assertFalse(idCard.isSerialReader());
        assertTrue(IdCard.isNumeric("0123"));
        // div rounds 1/3 to two decimals, giving 0.33. A negative scale is refused with
        // IllegalAccessException rather than an arithmetic error.
        assertEquals(0.33, IdCard.div(1, 3, 2), 0);
        assertThrows(IllegalAccessException.class, () -> IdCard.div(1, 3, -1));

        // Type A jobs: the UID comes back as hex, and block 4 opens with the all-F key. A
        // 32-hex-digit write fills one 16-byte block and reads back unchanged, while an all-zero
        // key is rejected.
        assertEquals("11223344", idCard.readUIDTypeA());
        assertTrue(idCard.passwordCheckTypeA("11223344", "FFFFFFFFFFFF", 4));
        assertTrue(idCard.writeDataTypeA("00112233445566778899AABBCCDDEEFF"));
        assertEquals("00112233445566778899AABBCCDDEEFF", idCard.readDataTYPEA());
        assertFalse(idCard.passwordCheckTypeA("11223344", "000000000000"));

        // The low-level USB steps return raw status codes. The full read is 2321 bytes, the same
        // length T2OReader gives for a read that includes the fingerprint.
        assertEquals(0x9F, idCard.usb_idcard_find());
        assertEquals(0x90, idCard.usb_idcard_select());
        assertEquals(2321, idCard.usb_idcard_read().length);
        assertTrue(idCard.findCard());
        assertTrue(idCard.selectCard());
        assertTrue(idCard.readCard());

        // The first checkID_IC call finds the ID card. After the ID card is removed, the same call
        // falls back to the type A card, and neither call reports a failure.
        List<String> events = new ArrayList<>();
        idCard.checkID_IC(record(events));
        device.idModule.card = null;
        idCard.checkID_IC(record(events));
        assertEquals(List.of("ID 110101199001021234", "IC 11223344"), events);
        // With no ID card left, the blocking read ends in TimeoutException instead of returning
        // null.
        assertThrows(TimeoutException.class, () -> IdCard.checkIdCard(1000));
        // Closing twice gives 0 the first time and -1 once the reader is already closed.
        assertEquals(0, IdCard.close());
        assertEquals(-1, IdCard.close());
    }

    @Test
    public void otherConstructorsAndOpens() throws Exception {
        Device device = Cards.deviceWithCards(true);
        // Each open variant follows a freshly built IdCard, which lets it succeed even though the
        // previous open was never closed. The UART open further down shows that opening a reader
        // that is still open otherwise throws DeviceAlreadyOpenException.
        new IdCard(device, "/dev/ttyS1");
        IdCard.open(1, 0);
        assertEquals("IDM 2.1", IdCard.getVersion());
        new IdCard(device);
        assertEquals(0, IdCard.open(IdCard.IDREADER_TYPE_USB, device));
        new IdCard(device);
        IdCard.open(device);
        assertThrows(DeviceAlreadyOpenException.class, () -> IdCard.open(IdCard.IDREADER_TYPE_UART, "/dev/ttyS1"));
        new IdCard(device);
        IdCard.open(IdCard.IDREADER_TYPE_UART);
        // Reader type 5 is not one of the known types, so the constructor throws
        // IdCardInitFailException.
        assertThrows(IdCardInitFailException.class, () -> new IdCard(5, device));
    }

    @Test
    public void serviceExceptionsAreMapped() throws Exception {
        // This device has no cards. Each getter that depends on an earlier step fails with its own
        // exception type instead of returning null, and the type A UID read gives null.
        Device device = Device.create(true);
        new IdCard(IdCard.IDREADER_TYPE_USB, device);
        assertThrows(IdCardNotCheckException.class, IdCard::getIdCardImage);
        assertThrows(IdCardNotReadSnException.class, IdCard::getPhyAddr);
        assertThrows(ImageDecodeException.class, () -> IdCard.decodeIdCardImage(null));
        assertNull(new IdCard(device).readUIDTypeA());
    }
}
