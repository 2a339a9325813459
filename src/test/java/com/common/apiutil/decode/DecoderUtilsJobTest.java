/*
 * Round-trips a QR code through DecoderUtils with the service package present. ZXing encodes text
 * into a grey image, and decode must return the same text with its length, the format ordinal and
 * retval 0, while an image with no code gives retval -1. The test also checks the version string,
 * feature lookup by format name, that generateLicense throws CommonException, and that decode
 * throws once the handle is closed.
 */
package com.common.apiutil.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.common.apiutil.CommonException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DecoderUtilsJobTest {

    /** A grey image, one byte a pixel, of a QR code. */
    private static byte[] qrImage(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] image = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become 0 and light ones 255, stored row by row at index y * size +
                // x.
                image[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return image;
    }

    @Test
    public void decodesAnImage() throws Exception {
        DecoderUtils decoder = DecoderUtils.getInstance(Device.create(true));
        int handle = decoder.open("conf");
        // open returns handle 1, which close takes back at the end.
        assertEquals(1, handle);
        DecoderResult result = decoder.decode(qrImage("hello terminal", 200), 200, 200);
        assertEquals("hello terminal", new String(result.getData()));
        // 14 is the byte length of "hello terminal".
        assertEquals(14, result.getLen());
        // kind is the ordinal of ZXing's BarcodeFormat.
        assertEquals(BarcodeFormat.QR_CODE.ordinal(), result.getKind());
        assertEquals(0, result.getRetval());
        // An image with no code gives retval -1 instead of throwing.
        assertEquals(-1, decoder.decode(new byte[100 * 100], 100, 100).getRetval());
        assertEquals("ZXing-backed decoder 1.0", decoder.getDecoderVer());
        assertEquals(1, decoder.getFeature("QR_CODE"));
        // A name that is not a supported format gives 0, and QR_CODE gives 1.
        assertEquals(0, decoder.getFeature("NO_SUCH_CODE"));
        assertThrows(CommonException.class, () -> decoder.generateLicense("SN1", "00:11:22:33:44:55", 30, "key", "/tmp/licence"));
        assertEquals(0, decoder.close(handle));
        // After close, decode throws CommonException instead of returning a failed result.
        assertThrows(CommonException.class, () -> decoder.decode(new byte[4], 2, 2));
    }
}
