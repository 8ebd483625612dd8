package eventstore;

/** A read of the datatransport event store run inside its lock (CallbackAdapter kind 5). */
public interface DataProvider {
    Object query();
}
