package eventstore;

/** A load from the datatransport event store run inside its lock (CallbackAdapter kind 7). */
public interface DataSource {
    Object load();
}
