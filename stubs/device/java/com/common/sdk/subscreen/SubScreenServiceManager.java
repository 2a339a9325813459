/*
 * Stand-in for the device framework's "SubScreen" system service (the device, not part of the
 * library): a screen of fixed size that keeps what it shows.
 */
package com.common.sdk.subscreen;

import android.graphics.Bitmap;

import java.io.File;

public class SubScreenServiceManager {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    private boolean initialised;
    private String version = "1.0";
    public Object shown;

    public int init() {
        initialised = true;
        return 0;
    }

    public void release() {
        initialised = false;
        shown = null;
    }

    public int show(String text) {
        return keep(text);
    }

    public int show(Bitmap image) {
        return image.getWidth() > WIDTH || image.getHeight() > HEIGHT ? -1 : keep(image);
    }

    /**
     * Shows len columns of image from column start.
     */
    public int show(Bitmap image, int start, int len) {
        if (start < 0 || len <= 0 || start + len > image.getWidth() || len > WIDTH) {
            return -1;
        }
        return keep(Bitmap.createBitmap(image, start, 0, len, Math.min(HEIGHT, image.getHeight())));
    }

    public int getScreenHeight() {
        return HEIGHT;
    }

    public int getScreenWidth() {
        return WIDTH;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Takes the firmware at path; its file name without extension becomes the version.
     */
    public int update(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        version = file.getName().replaceFirst("\\.[^.]*$", "");
        return 0;
    }

    private int keep(Object content) {
        if (!initialised) {
            return -1;
        }
        shown = content;
        return 0;
    }
}
