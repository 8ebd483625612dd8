package config;

/**
 * Settings shared by the bitmap factories: the leak handler handed to each reference they make.
 */
public class PoolParams {
    public final Object handler;

    public PoolParams(Object handler) {
        this.handler = handler;
    }
}
