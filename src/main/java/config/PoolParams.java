package config;

import com.facebook.common.references.CloseableReference;

/**
 * Settings shared by the bitmap factories: the leak handler handed to each reference they make.
 */
public class PoolParams {
    public final CloseableReference.LeakHandler handler;

    public PoolParams(CloseableReference.LeakHandler handler) {
        this.handler = handler;
    }
}
