package image;

import com.facebook.common.memory.PooledByteBuffer;

import refs.CloseableRef;

/**
 * Encoded image bytes in a buffer, with their format. close() closes the buffer reference.
 */
public class EncodedImage {
    public final CloseableRef<PooledByteBuffer> buffer;
    public String format;

    public EncodedImage(CloseableRef<PooledByteBuffer> buffer) {
        this.buffer = buffer;
    }

    public void close() {
        buffer.close();
    }
}
