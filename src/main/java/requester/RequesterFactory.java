package requester;

import app.net.HttpRequester;

import component.Clock;

/**
 * The request factory module of the app component: {@link #create(Class)} (also called
 * {@code v}) gives a requester of the API, bound to the component that holds the URL builder
 * (app.net.ApiService).
 */
public class RequesterFactory {
    private final Clock component;

    public RequesterFactory(Clock component) {
        this.component = component;
    }

    public <T> T create(Class<T> type) {
        HttpRequester requester = new HttpRequester();
        requester.component = component;
        // fills the public field that callers also read directly
        requester.getApi();
        return type.cast(requester);
    }

    public <T> T v(Class<T> type) {
        return create(type);
    }
}
