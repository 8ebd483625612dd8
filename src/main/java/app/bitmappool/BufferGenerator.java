package app.bitmappool;

import com.facebook.common.memory.PooledByteBuffer;

import com.facebook.common.references.CloseableReference;

/**
 * Makes an encoded image buffer of the given size, for the decoder to turn into a bitmap.
 */
public interface BufferGenerator {
    CloseableReference<PooledByteBuffer> generate(short width, short height);
}
