package provider;

/** Waits for a deferred value (Firebase components): its listener is told once it is there. */
public class Subscriber {
    public interface Listener {
        void onAvailable(Future future);
    }
}
