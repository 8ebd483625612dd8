package app.bitmappool;

import android.graphics.Bitmap;

import refs.Releaser;

public class BitmapRecycler implements Releaser {

    public static BitmapRecycler instance;

    /**
     * The instance is created lazily on first use and holds no state.
     */
    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    @Override
    public void release(Object value) {
        ((Bitmap) value).recycle();
    }
}
