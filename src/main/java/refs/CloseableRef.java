package refs;

/**
 * A reference to a value that its releaser frees when the reference is closed. Closing more than
 * once frees the value once.
 */
public final class CloseableRef<T> {
    private T value;
    private final Releaser releaser;
    /** The leak handler it was made with (see config.PoolParams). */
    public final Object handler;

    private CloseableRef(T value, Releaser releaser, Object handler) {
        this.value = value;
        this.releaser = releaser;
        this.handler = handler;
    }

    public static <T> CloseableRef<T> of(T value, Releaser releaser, Object handler) {
        return new CloseableRef<>(value, releaser, handler);
    }

    /** The value; it may not be read after close(). */
    public synchronized T get() {
        if (value == null) {
            throw new IllegalStateException("reference closed");
        }
        return value;
    }

    public void close() {
        T released;
        synchronized (this) {
            released = value;
            value = null;
        }
        if (released != null) {
            releaser.release(released);
        }
    }
}
