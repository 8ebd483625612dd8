/*
 * Allocates bitmaps by having the platform decoder decode a generated JPEG buffer of the requested
 * size, then clearing the result to transparent with alpha. If the decoder ever returns an
 * immutable bitmap, a flag is set and that call and every later one create a plain bitmap with
 * Bitmap.createBitmap instead. Those plain bitmaps are released by recycling through
 * BitmapRecycler on the handler from the pool params. Each path hands back a CloseableReference
 * that the caller must close.
 */
package app.bitmappool;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.facebook.common.memory.PooledByteBuffer;

import config.PoolParams;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.common.references.CloseableReference;

@TargetApi(11)
public class FallbackBitmapFactory extends PlatformBitmapFactory {

    public final com.facebook.imagepipeline.platform.PlatformDecoder decoder;
    public final BufferGenerator source;
    public final PoolParams poolParams;
    /**
     * Set the first time the decoder yields an immutable bitmap and never reset, so the switch to
     * plain bitmaps lasts for this object's lifetime.
     */
    public boolean immutableDetected;

    public FallbackBitmapFactory(
            BufferGenerator source,
            com.facebook.imagepipeline.platform.PlatformDecoder decoder,
            PoolParams poolParams) {
        this.source = source;
        this.decoder = decoder;
        this.poolParams = poolParams;
    }

    @TargetApi(12)
    @Override
    public CloseableReference<Bitmap> allocate(int width, int height, Bitmap.Config bitmapConfig) {
        if (immutableDetected) {
            return CloseableReference.of(Bitmap.createBitmap(width, height, bitmapConfig), BitmapRecycler.getInstance(), poolParams.handler);
        }

        // The generator receives the size narrowed to short. This buffer is closed in the outer
        // finally on every path, including the early return below.
        CloseableReference<PooledByteBuffer> buffer = source.generate((short) width, (short) height);
        try {
            EncodedImage encodedImage = new EncodedImage(buffer);
            // Marked as JPEG because it is handed to the JPEG decode call below.
            encodedImage.setImageFormat(DefaultImageFormats.JPEG);
            CloseableReference<Bitmap> result;
            try {
                result = decoder.decodeJPEGFromEncodedImage(encodedImage, bitmapConfig, null, buffer.get().size());
                // Once the decoder returns an immutable bitmap, plain bitmaps are created from then on
                if (!result.get().isMutable()) {
                    // Closed before returning, because an immutable bitmap cannot be erased. The
                    // caller gets a freshly created bitmap instead.
                    result.close();
                    immutableDetected = true;

                    Log.println(Log.ERROR, "unknown" + ":" + "c", "Immutable bitmap returned by decoder");
                    return CloseableReference.of(Bitmap.createBitmap(width, height, bitmapConfig), BitmapRecycler.getInstance(), poolParams.handler);
                }

                // Clears the decoded pixels so the caller receives a fully transparent bitmap that
                // supports alpha.
                result.get().setHasAlpha(true);
                result.get().eraseColor(Color.TRANSPARENT);
            } finally {
                // The encoded image is closed before the buffer, which the outer finally closes.
                encodedImage.close();
            }
            return result;
        } finally {
            buffer.close();
        }
    }
}
