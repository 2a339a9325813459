/*
 * Tests IdCard.decodeIdCardBaseInfo on raw records that IdModule.record builds from a filled
 * IdentityMsg. It checks the text fields, the nation and sex code tables, name padding and
 * wrapping, and the photo. A resident record without a fingerprint is 1295 bytes, and a
 * foreign-resident record with a 1024-byte fingerprint block is 2321 bytes. Any other length,
 * including 1296, decodes to null, and so does null.
 */
package com.common.apiutil.idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.entity.IdentityMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import device.Cards;
import device.IdModule;

@RunWith(RobolectricTestRunner.class)
public class IdCardDecodeTest {

    /**
     * Builds a record with no fingerprint (null) and decodes it straight back.
     */
    private static IdentityMsg decode(IdentityMsg card) {
        return IdCard.decodeIdCardBaseInfo(IdModule.record(card, null));
    }

    @Test
    public void residentCard() {
        IdentityMsg card = Cards.resident();
        assertEquals(1295, IdModule.record(card, null).length);
        IdentityMsg msg = decode(card);
        // The decoded name keeps its space padding, so the comparison includes the trailing space.
        assertEquals("张 三 ", msg.getName());
        assertEquals("男 / M", msg.getSex());
        assertEquals("汉", msg.getNation());
        assertEquals("1990.01.02", msg.getBorn());
        assertEquals("北京市东城区1号", msg.getAddress());
        assertEquals("110101199001021234", msg.getNo());
        assertEquals("北京市公安局", msg.getApartment());
        assertEquals("2015.01.01 - 2035.01.01", msg.getPeriod());
        assertNull(msg.getPassNum());
        assertArrayEquals(card.getHead_photo(), msg.getHead_photo());
    }

    @Test
    public void nationAndSexCodes() {
        IdentityMsg card = Cards.resident();
        // Sex and nation are written as codes here, and the decoded fields come back as names.
        card.setSex("2");
        card.setNation("02");
        assertEquals("蒙古", decode(card).getNation());
        assertEquals("女 / F", decode(card).getSex());
        // A nation code missing from the table, such as "99" or a blank one, decodes to "其他".
        card.setNation("99");
        assertEquals("其他", decode(card).getNation());
        card.setNation("  ");
        assertEquals("其他", decode(card).getNation());
        card.setSex("9");
        // An unknown sex code is passed through unchanged.
        assertEquals("9", decode(card).getSex());
    }

    @Test
    public void longNamesWrap() {
        IdentityMsg card = Cards.resident();
        card.setName("欧阳娜娜娜娜娜娜娜娜娜娜娜娜娜");
        // A name too long for one line continues after a newline and three tabs.
        assertEquals("欧阳娜娜娜娜娜娜娜娜娜娜娜娜\n\t\t\t娜", decode(card).getName());
        card.setName("欧阳娜娜娜");
        // Five characters plus ten spaces fill a field of fifteen characters.
        assertEquals("欧阳娜娜娜" + "          ", decode(card).getName());
    }

    @Test
    public void foreignResidentCardWithFingerprint() {
        IdentityMsg card = Cards.foreignResident();
        byte[] raw = IdModule.record(card, Cards.filled(1024, 5));
        assertEquals(2321, raw.length);
        IdentityMsg msg = IdCard.decodeIdCardBaseInfo(raw);
        // Latin names wrap the same way, breaking after "WILLIAM ".
        assertEquals("SMITH, JOHN WILLIAM \n\t\t\tALEXANDER", msg.getName());
        assertEquals("USA110079010101", msg.getNo());
        assertEquals("USA", msg.getCountry());
        assertEquals("史密斯            ", msg.getCn_name());
        assertEquals("1979.01.01", msg.getBorn());
        assertEquals("2020.01.01 - 2030.01.01", msg.getPeriod());
        assertEquals("公安部/Ministry of Public Security", msg.getApartment());
        assertEquals("I", msg.getCard_type());
        // Only the first 1024 bytes equal the photo written, while the decoded array is 2048 bytes
        // long.
        assertArrayEquals(card.getHead_photo(), Arrays.copyOf(msg.getHead_photo(), 1024));
        assertEquals(2048, msg.getHead_photo().length);
    }

    @Test
    public void wrongLengthGivesNull() {
        // 1296 bytes matches neither record length, so the result is null.
        assertNull(IdCard.decodeIdCardBaseInfo(new byte[1296]));
        assertNull(IdCard.decodeIdCardBaseInfo(null));
    }
}
