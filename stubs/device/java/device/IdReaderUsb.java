/*
 * Stand-in for the USB ID-card reader (the device, not part of the library): it takes frames of
 * ID-card security modules (AA AA AA 96 69, length, command, parameter, data, XOR check byte) and
 * answers them from the device's reader module, with the library driver's command codes. A frame
 * with a bad preamble, length or check byte is answered with status 10.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class IdReaderUsb extends UsbPeer {
    private static final int SUCCESS = 0x90;
    private static final int FOUND = 0x9F;
    private static final int FAILED = 0x80;
    private static final int BAD_FRAME = 0x10;
    private final IdModule module;

    public IdReaderUsb(IdModule module) {
        this.module = module;
    }

    @Override
    protected void received(byte[] f) {
        int length = f.length < 7 ? -1 : (f[5] & 0xFF) << 8 | (f[6] & 0xFF);
        byte check = 0;
        for (int i = 5; i < f.length - 1; i++) {
            check ^= f[i];
        }
        if (length != f.length - 7 || length < 3 || f[0] != (byte) 0xAA || f[3] != (byte) 0x96 || f[4] != 0x69 || check != f[f.length - 1]) {
            answer(BAD_FRAME, null);
            return;
        }
        try {
            dispatch((f[7] & 0xFF) << 8 | (f[8] & 0xFF), Arrays.copyOfRange(f, 9, f.length - 1));
        } catch (RuntimeException e) {
            answer(FAILED, null);
        }
    }

    private void dispatch(int command, byte[] data) {
        switch (command) {
            case 0x2001:
                answer(module.find() ? FOUND : FAILED, null);
                break;
            case 0x2002:
                answer(module.select() ? SUCCESS : FAILED, null);
                break;
            case 0x3001:
            case 0x3010:
                byte[] record = module.read(command == 0x3010);
                if (record == null) {
                    answer(FAILED, null);
                } else {
                    send(record);
                }
                break;
            case 0x12FF:
                answer(SUCCESS, module.samId);
                break;
            case 0x6101:
                answer(SUCCESS, module.version.getBytes());
                break;
            case 0x6201:
                answer(module.card != null ? SUCCESS : FAILED, module.physicalAddress);
                break;
            case 0x6301:
                answer(module.typeA != null ? SUCCESS : FAILED, module.typeA == null ? null : module.typeA.uid);
                break;
            case 0x6302:
                answer(module.authenticate(data[0] & 0xFF, data[1], Arrays.copyOfRange(data, 2, data.length)) ? SUCCESS : FAILED, null);
                break;
            case 0x6303:
                byte[] block = module.readBlock();
                answer(block != null ? SUCCESS : FAILED, block);
                break;
            case 0x6304:
                answer(data.length == 16 && module.writeBlock(data) ? SUCCESS : FAILED, null);
                break;
            case 0x6305:
                answer(module.addSub(data[0], int32(data, 1)) ? SUCCESS : FAILED, null);
                break;
            case 0x6306:
                Integer value = module.readWallet();
                answer(value != null ? SUCCESS : FAILED, value == null ? null
                        : new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) (int) value});
                break;
            case 0x6307:
                answer(module.writeWallet(int32(data, 0)) ? SUCCESS : FAILED, null);
                break;
            case 0x6308:
                answer(module.changeKey(data) ? SUCCESS : FAILED, null);
                break;
            case 0x6401:
                byte[] response = module.apdu(data);
                answer(response != null ? SUCCESS : FAILED, response);
                break;
            case 0x6501:
                answer(module.update(data) ? SUCCESS : FAILED, null);
                break;
            case 0x6502:
                answer(module.updateEnd(int32(data, 0)) ? SUCCESS : FAILED, null);
                break;
            case 0x6601:
                byte[] image = IdModule.decodePhoto(data);
                answer(image != null ? SUCCESS : FAILED, image);
                break;
            default:
                answer(0x21, null);
        }
    }

    private static int int32(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | (b[offset + 3] & 0xFF);
    }

    /** An answer frame: preamble, length, 00 00 status, data, check byte. */
    private void answer(int status, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 4 + (data == null ? 0 : data.length);
        out.write(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, (byte) (length >> 8), (byte) length, 0, 0, (byte) status}, 0, 10);
        if (data != null) {
            out.write(data, 0, data.length);
        }
        out.write(0);
        byte[] frame = out.toByteArray();
        for (int i = 5; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        send(frame);
    }
}
