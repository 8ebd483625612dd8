package sync;

/** The datatransport lock's critical section: a body run under the lock, giving its result. */
public class ChannelHolder {
    public interface Listener {
        Object call();
    }
}
