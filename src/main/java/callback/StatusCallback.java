package callback;

/**
 * Receives a status: a name, a value, a flag and a detail text (see app.colors.LastValueHolder).
 */
public interface StatusCallback {
    void onStatus(String s, int myVal, boolean userVal, String avIManager);
}
