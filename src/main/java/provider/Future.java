package provider;

/** A value that becomes available later (Firebase components' deferred provider). */
public interface Future {
    Object get();
}
