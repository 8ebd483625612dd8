// Stand-in for Firebase's deferred value under its R8 package y9 (firebase-components' Component is
// a stand-in, so its library is not on the class path): a Listener is told when the value's
// provider (a Future) is available.
package y9;

public interface Subscriber {
    interface Listener {
        void onEvent(Future future);
    }
}
