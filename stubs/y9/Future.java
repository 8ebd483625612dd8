// Stand-in for Firebase's injected provider under its R8 package y9 (firebase-components' Component
// is a stand-in, so its library is not on the class path): a value that becomes available later,
// handed to a Subscriber.Listener.
package y9;

public interface Future {
}
