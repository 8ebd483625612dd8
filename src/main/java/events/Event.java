package events;

/** One pending datatransport event: its name and payload. */
public class Event {
    public final String name;
    public final byte[] payload;

    public Event(String name, byte[] payload) {
        this.name = name;
        this.payload = payload;
    }
}
