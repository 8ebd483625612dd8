// Stand-in for Firebase's injected provider under its R8 package y9 (Firebase can't be had here):
// a value that becomes available later, handed to a Subscriber.Listener.
package y9;

public interface Future {
}
