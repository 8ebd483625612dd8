// Stand-in for Firebase datatransport's synchronization guard under its R8 package u5 (Firebase
// can't be had here): a Listener is a piece of work run under the guard, which returns its result.
package u5;

public interface ChannelHolder {
    interface Listener {
        Object reportEntries();
    }
}
