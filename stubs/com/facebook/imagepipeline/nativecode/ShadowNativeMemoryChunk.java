// Stand-in for the memory part of Fresco's native library "imagepipeline" (built for Android's ABIs
// only; this JVM can't load it), as a Robolectric shadow of NativeMemoryChunk's native methods
// (src/test/resources/robolectric.properties): each chunk is a Java byte array under an address of
// its own, and an address inside a chunk reaches the bytes at that offset.
package com.facebook.imagepipeline.nativecode;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final ConcurrentSkipListMap<Long, byte[]> chunks = new ConcurrentSkipListMap<>();
    private static final AtomicLong nextAddress = new AtomicLong(0x10000);

    /** The library loads nothing here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = nextAddress.getAndAdd(size + 16L);
        chunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        chunks.remove(address);
    }

    /** The chunk holding the address. */
    private static Map.Entry<Long, byte[]> chunk(long address) {
        Map.Entry<Long, byte[]> chunk = chunks.floorEntry(address);
        if (chunk == null || address - chunk.getKey() > chunk.getValue().length) {
            throw new IllegalStateException("no native memory at " + address);
        }
        return chunk;
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        Map.Entry<Long, byte[]> to = chunk(destination);
        Map.Entry<Long, byte[]> from = chunk(source);
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(),
                (int) (destination - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
