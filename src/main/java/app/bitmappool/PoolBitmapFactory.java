/*
 * Allocates bitmaps from a shared BitmapPool. It requests one large enough for the byte size of
 * the requested dimensions and config, reshapes it in place, and returns it in a reference that
 * gives it back to the pool on close.
 */
package app.bitmappool;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import androidx.core.util.Preconditions;

import config.PoolParams;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.common.references.CloseableReference;

@TargetApi(21)
public class PoolBitmapFactory extends PlatformBitmapFactory {

    public final BitmapPool bitmapPool;
    public final PoolParams poolParams;

    public PoolBitmapFactory(
            BitmapPool bitmapPool,
            PoolParams poolParams) {
        this.bitmapPool = bitmapPool;
        this.poolParams = poolParams;
    }

    @Override
    public CloseableReference<Bitmap> allocate(int width, int height, Bitmap.Config bitmapConfig) {
        int sizeInBytes = com.facebook.imageutils.BitmapUtil.getSizeInByteForBitmap(width, height, bitmapConfig);
        Bitmap bitmap = bitmapPool.get(sizeInBytes);

        // Guards the pool's answer, since reconfigure needs enough backing memory. For example,
        // 100x50 in ARGB_8888 needs 100*50*4 = 20000 bytes.
        Preconditions.checkArgument(bitmap.getAllocationByteCount() >= width * height * com.facebook.imageutils.BitmapUtil.getPixelSizeForBitmapConfig(bitmapConfig));
        bitmap.reconfigure(width, height, bitmapConfig);
        return CloseableReference.of(bitmap, bitmapPool, poolParams.handler);
    }
}
