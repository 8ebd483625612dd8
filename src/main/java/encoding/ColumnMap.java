package encoding;

/** The column names of an event-store query, in cursor order. */
public class ColumnMap {
    public final String[] names;

    public ColumnMap(String... names) {
        this.names = names;
    }
}
