/*
 * Stand-in for a smart card or PSAM that a run inserts, or a CPU card on the NFC reader (the
 * device, not part of the library): it has an ATR and a protocol, and answers APDUs.
 */
package device;

import java.util.Arrays;
import java.util.Random;

public class SmartCard {
    public final byte[] atr = {0x3B, 0x68, 0x00, 0x00, 0x00, 0x73, (byte) 0xC8, 0x40, 0x12, 0x00, (byte) 0x90, 0x00};
    public int protocol;
    /**
     * The fixed seed makes GET CHALLENGE give the same bytes on every run, unlike a real card,
     * whose challenges are unpredictable.
     */
    private final Random random = new Random(7);
    private byte[] selected = new byte[0];
    /** The card's record (a bank card's number in BCD), as a run sets it. */
    public byte[] record = new byte[0];

    /**
     * SELECT answers 90 00, GET CHALLENGE Le random bytes, READ BINARY Le bytes of the file
     * selected last (the SELECT's data), READ RECORD the record, anything else 6D 00; a short
     * APDU 67 00.
     */
    public byte[] answer(byte[] apdu) {
        if (apdu.length < 4) {
            return new byte[]{0x67, 0x00};
        }
        int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                selected = Arrays.copyOfRange(apdu, Math.min(5, apdu.length), apdu.length);
                return new byte[]{(byte) 0x90, 0x00};
            case 0x84:
                byte[] challenge = new byte[le + 2];
                random.nextBytes(challenge);
                challenge[le] = (byte) 0x90;
                challenge[le + 1] = 0x00;
                return challenge;
            case 0xB0:
                byte[] data = Arrays.copyOf(selected, le + 2);
                data[le] = (byte) 0x90;
                data[le + 1] = 0x00;
                return data;
            case 0xB2:
                byte[] answer = Arrays.copyOf(record, record.length + 2);
                answer[record.length] = (byte) 0x90;
                return answer;
            default:
                return new byte[]{0x6D, 0x00};
        }
    }
}
