// Stand-in for Fresco's com.facebook.imagepipeline.platform.PlatformDecoder (Fresco can't be had
// here): decodes an encoded JPEG into a bitmap; only decodeJPEGFromEncodedImage is called.
package com.facebook.imagepipeline.platform;

import android.graphics.Bitmap;
import android.graphics.Rect;

import image.EncodedImage;
import refs.CloseableRef;

public interface PlatformDecoder {
    /** Decodes the first length bytes of the image, in the given config, cropped to region if any. */
    CloseableRef<Bitmap> decodeJPEGFromEncodedImage(
            EncodedImage encodedImage, Bitmap.Config bitmapConfig, Rect regionToDecode, int length);
}
