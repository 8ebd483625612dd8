// Stand-in for Fresco's com.facebook.common.memory.PooledByteBuffer (Fresco can't be had here):
// a buffer of bytes; only size() is called.
package com.facebook.common.memory;

public interface PooledByteBuffer {
    /** The number of bytes in the buffer. */
    int size();
}
