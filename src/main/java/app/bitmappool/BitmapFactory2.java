package app.bitmappool;

import android.graphics.Bitmap;

import refs.CloseableRef;

/**
 * The caller owns each returned reference and must close it to release the bitmap.
 */
public abstract class BitmapFactory2 {

    /**
     * Allocates a Bitmap with the given width, height and config.
     */
    public abstract CloseableRef<Bitmap> allocate(int width, int height, Bitmap.Config bitmapConfig);
}
