// Stand-in for Fresco's com.facebook.imageutils.BitmapUtil (Fresco can't be had here): the bytes a
// bitmap of a given config takes.
package com.facebook.imageutils;

import android.graphics.Bitmap;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Bytes per pixel of the config. */
    public static int getPixelSizeForBitmapConfig(Bitmap.Config bitmapConfig) {
        switch (bitmapConfig) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }

    /** Bytes of a width x height bitmap in the config. */
    public static int getSizeInByteForBitmap(int width, int height, Bitmap.Config bitmapConfig) {
        return width * height * getPixelSizeForBitmapConfig(bitmapConfig);
    }
}
