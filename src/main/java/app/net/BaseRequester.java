package app.net;

/**
 * Base of the API requesters. {@link #component} is the app component that hands out the URL
 * builder (ApiService); the request factory (requester.RequesterFactory) sets it.
 */
public abstract class BaseRequester {
    public Object component;

    public abstract void onStart();

    public abstract void onStop();
}
