package pool;

import android.graphics.Bitmap;

import refs.Releaser;

/**
 * Bitmaps for reuse: get hands out one of at least the given size in bytes, release takes it back.
 */
public interface BitmapPool extends Releaser {
    Bitmap get(int sizeInBytes);
}
