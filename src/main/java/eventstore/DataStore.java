package eventstore;

import encoding.ColumnMap;

/**
 * The datatransport event store as far as the library copy in CallbackAdapter reads it: the
 * column names of its event-metadata query and one key/value entry of an event.
 */
public class DataStore {
    public static final ColumnMap columns = new ColumnMap("event_id", "name", "value");

    public static class Entry {
        public final String key;
        public final String value;
        public final Object extra;

        public Entry(String key, String value, Object extra) {
            this.key = key;
            this.value = value;
            this.extra = extra;
        }
    }
}
