/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.hd.decoder;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;

/**
 * The image decoder: it finds a code in a grey image (one byte a pixel), through ZXing. Its
 * licence generation always refuses.
 */
public class Decoder_jni {
    private int handle;

    public int decoder_iOpen(Context context, String libraryPath, String confFile) {
        handle = 1;
        return handle;
    }

    public int decoder_iClose(int handle) {
        if (handle != this.handle || handle == 0) {
            return -1;
        }
        this.handle = 0;
        return 0;
    }

    public String decoder_iGetDecoderVer() {
        return "ZXing-backed decoder 1.0";
    }

    /**
     * @return the code found, retVal 0; retVal -1 and no data when none is found
     */
    public Result decoder_iDecode(byte[] image, int width, int height) {
        if (handle == 0) {
            throw new IllegalStateException("decoder not open");
        }
        try {
            com.google.zxing.Result found = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false))));
            return new Result(0, found.getBarcodeFormat().ordinal(), found.getText().getBytes(StandardCharsets.UTF_8));
        } catch (NotFoundException e) {
            return new Result(-1, -1, null);
        }
    }

    /**
     * @return 1 when the decoder reads the symbology named by key, else 0
     */
    public int get_feature(Context context, String key) {
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (format.name().equals(key)) {
                return 1;
            }
        }
        return 0;
    }

    public int generate_license(Context context, String serialNumber, String macAddress, int validDays,
                                String privateKey, String file) {
        throw new SecurityException("licence refused");
    }
}
