package app.bitmappool;

import com.facebook.common.memory.PooledByteBuffer;

import refs.CloseableRef;

/**
 * Makes an encoded image buffer of the given size, for the decoder to turn into a bitmap.
 */
public interface BufferGenerator {
    CloseableRef<PooledByteBuffer> generate(short width, short height);
}
