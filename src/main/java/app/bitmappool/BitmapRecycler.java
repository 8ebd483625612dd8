/*
 * Releases bitmaps by recycling them, through one shared releaser that is created on first use and
 * then reused by the fallback factory.
 */
package app.bitmappool;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class BitmapRecycler implements ResourceReleaser<Bitmap> {

    public static BitmapRecycler instance;

    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    @Override
    public void release(Bitmap value) {
        value.recycle();
    }
}
