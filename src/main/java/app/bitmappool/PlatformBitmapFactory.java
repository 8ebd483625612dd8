package app.bitmappool;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

/**
 * The caller owns each returned reference and must close it to release the bitmap.
 */
public abstract class PlatformBitmapFactory {

    /**
     * Allocates a Bitmap with the given width, height and config.
     */
    public abstract CloseableReference<Bitmap> allocate(int width, int height, Bitmap.Config bitmapConfig);
}
