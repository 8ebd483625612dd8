package refs;

/**
 * Frees a value when the last {@link CloseableRef} to it closes.
 */
public interface Releaser {
    void release(Object value);
}
