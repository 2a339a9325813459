/*
 * Exercises SimpleSubLcd on both the service package and the system service, covering init, text
 * and bitmap display on a 320 by 240 screen, firmware update and release. The system-service test
 * also checks that shown text reaches the simulated sub screen as the same String instance before
 * it runs the shared sequence.
 */
package com.common.apiutil.lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class SimpleSubLcdJobTest {

    private static void showOnScreen(Device device) throws Exception {
        SimpleSubLcd lcd = new SimpleSubLcd(device);
        assertEquals(0, lcd.init());
        assertEquals(0, lcd.show("hello"));
        assertEquals(320, lcd.getScreenWidth());
        assertEquals(240, lcd.getScreenHeight());
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        assertEquals(0, lcd.show(image));
        assertEquals(0, lcd.show(image, 10, 20));
        // The 100 by 50 bitmap shows at 10,20 but is refused with -1 at 90,20. A null bitmap gives
        // the nonzero code 61448.
        assertEquals(-1, lcd.show(image, 90, 20));
        assertEquals(61448, lcd.show((Bitmap) null));
        assertEquals("1.0", lcd.getVersion());
        File firmware = File.createTempFile("2.0-", ".bin");
        // Update takes the version from the file name, so a temp file 2.0-123.bin makes getVersion
        // return 2.0-123. A missing file gives -1.
        assertEquals(0, lcd.update(firmware.getPath()));
        assertEquals(firmware.getName().replace(".bin", ""), lcd.getVersion());
        assertEquals(-1, lcd.update(firmware.getPath() + ".missing"));
        lcd.release();
        // After release, any show fails with -1.
        assertEquals(-1, lcd.show("after release"));
    }

    @Test
    public void throughServicePackage() throws Exception {
        showOnScreen(Device.create(true));
    }

    @Test
    public void throughSystemService() throws Exception {
        Device device = Device.create(false);
        SimpleSubLcd lcd = new SimpleSubLcd(device);
        lcd.init();
        lcd.show("kept");
        assertSame("kept", device.subScreen.shown);
        showOnScreen(device);
    }
}
