package device;

import com.common.entity.IdentityMsg;

import java.util.Arrays;

/**
 * Cards that tests put on the stand-in readers: text fields as the card holds them.
 */
public class Cards {

    /**
     * Gives n bytes, each set to the low 8 bits of value. filled(1024, 7) is the 1024-byte photo,
     * the size IdModule.record copies a photo to.
     */
    public static byte[] filled(int n, int value) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) value);
        return b;
    }

    /**
     * Period holds the start and end dates back to back (20150101 then 20350101), filling the 16
     * characters IdModule.record pads it to. Sex and nation are codes, not display text.
     */
    public static IdentityMsg resident() {
        IdentityMsg card = new IdentityMsg();
        card.setName("张三");
        card.setSex("1");
        card.setNation("01");
        card.setBorn("19900102");
        card.setAddress("北京市东城区1号A座");
        card.setNo("110101199001021234");
        card.setApartment("北京市公安局");
        card.setPeriod("2015010120350101");
        card.setHead_photo(filled(1024, 7));
        return card;
    }

    /**
     * Card type "I" makes IdModule.record use its type-I layout, which has a 60-character name, a
     * 15-character number, a country, a Chinese name and a 4-character apartment field.
     */
    public static IdentityMsg foreignResident() {
        IdentityMsg card = new IdentityMsg();
        card.setName("SMITH, JOHN WILLIAM ALEXANDER");
        card.setSex("1");
        card.setNo("USA110079010101");
        card.setCountry("USA");
        card.setCn_name("史密斯");
        card.setPeriod("2020010120300101");
        card.setBorn("19790101");
        card.setIdcard_version("01");
        card.setApartment("1500");
        card.setCard_type("I");
        card.setHead_photo(filled(1024, 3));
        return card;
    }

    /** A device whose reader module holds a resident card with its fingerprint, an M1 card and a CPU card. */
    public static Device deviceWithCards(boolean servicePackage) {
        Device device = Device.create(servicePackage);
        device.idModule.card = resident();
        device.idModule.fingerprint = filled(1024, 5);
        // IdModule.uid turns this UID into the hex text 11223344.
        device.idModule.typeA = new M1Card(new byte[]{0x11, 0x22, 0x33, 0x44});
        device.idModule.cpuCard = new SmartCard();
        return device;
    }
}
