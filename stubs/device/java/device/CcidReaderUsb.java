/*
 * Stand-in for the USB contact-card reader, of the CCID class (the device, not part of the
 * library): it answers power on with the card's ATR, XfrBlock with the card's answer (memory cards
 * take pseudo-APDUs of class FF; a PPS request is confirmed by its echo), and get/set parameters
 * with the slot's protocol. A slot without a card answers failed, ICC absent.
 */
package device;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class CcidReaderUsb extends UsbPeer {
    private static final byte[] MEMORY_ATR = {(byte) 0xA2, 0x13, 0x10, (byte) 0x91};
    private final Device device;

    public CcidReaderUsb(Device device) {
        this.device = device;
    }

    @Override
    protected void received(byte[] m) {
        int slot = m[5];
        byte[] data = Arrays.copyOfRange(m, 10, m.length);
        Object card = slot < 0 || slot > 8 ? null : slot == 0 && device.memoryCard != null ? device.memoryCard : device.smartCards[slot];
        if (card == null) {
            // A slot without a card is answered with a data block (0x80) whatever the command.
            // Under CCID, get and set parameters are answered with a parameters message (0x82)
            // even when the card is absent.
            answer(m, 0x80, 0x42, 0, null);
            return;
        }
        SmartCard smart = card instanceof SmartCard ? (SmartCard) card : null;
        switch (m[0]) {
            case 0x62:
                answer(m, 0x80, 0, 0, smart != null ? smart.atr : MEMORY_ATR);
                break;
            case 0x6F:
                byte[] response = smart == null ? memory((MemoryCard) card, data)
                        : data.length > 0 && data[0] == (byte) 0xFF ? data : smart.answer(data);
                answer(m, 0x80, 0, 0, response);
                break;
            case 0x6C:
                answer(m, 0x82, 0, smart == null ? 0 : smart.protocol, null);
                break;
            case 0x61:
                if (smart == null || (m[7] != 0 && m[7] != 1)) {
                    answer(m, 0x82, 0x40, 0, null);
                } else {
                    smart.protocol = m[7];
                    answer(m, 0x82, 0, smart.protocol, data);
                }
                break;
            default:
                answer(m, 0x80, 0x40, 0, null);
        }
    }

    /** A memory card's answer to FF B0 (read), B1 (protection), D6 (write), 20 (verify), 24 (change PSC). */
    private static byte[] memory(MemoryCard card, byte[] apdu) {
        int addr = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
        int n = apdu[4] & 0xFF;
        byte[] body = Arrays.copyOfRange(apdu, 5, apdu.length);
        try {
            switch (apdu[1] & 0xFF) {
                case 0xB0:
                    return ok(card.read(addr, n));
                case 0xB1:
                    return ok(card.readProtection(addr, n));
                case 0xD6:
                    return card.write(addr, body) ? ok(new byte[0]) : new byte[]{0x65, (byte) 0x81};
                case 0x20:
                    return card.verify(body) ? ok(new byte[0]) : new byte[]{0x63, (byte) (0xC0 | card.errorCounter)};
                case 0x24:
                    return card.changePsc(body) ? ok(new byte[0]) : new byte[]{0x69, (byte) 0x82};
                default:
                    return new byte[]{0x6D, 0x00};
            }
        } catch (InvalidParameterException e) {
            return new byte[]{0x6B, 0x00};
        }
    }

    private static byte[] ok(byte[] data) {
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) 0x90;
        return answer;
    }

    /** A CCID answer for the message m: type, length, slot, sequence, status, error, specific byte. */
    private void answer(byte[] m, int type, int status, int specific, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] a = Arrays.copyOf(new byte[]{(byte) type, (byte) length, (byte) (length >> 8), 0, 0, m[5], m[6],
                (byte) status, (byte) (status == 0 ? 0 : 0xFE), (byte) specific}, 10 + length);
        if (data != null) {
            System.arraycopy(data, 0, a, 10, length);
        }
        send(a);
    }
}
