package scheduling;

import events.Event;

/** Hands every pending event of its store to its sender (CallbackAdapter kind 8). */
public class EventDispatcher {
    public interface Store {
        Iterable<Event> pendingEvents();
    }

    public interface Sender {
        void send(Event event, int attempt);
    }

    public final Store store;
    public final Sender sender;

    public EventDispatcher(Store store, Sender sender) {
        this.store = store;
        this.sender = sender;
    }
}
