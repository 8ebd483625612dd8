package app.net;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends one API GET when subscribed: the parsed answer goes to onNext and onCompleted, a failure
 * (after the domain retries) to onError. {@code retry} is the number of attempts already made.
 */
public class RequestOnSubscribe<T> implements Observable.OnSubscribe<T> {
    public final HttpRequester requester;
    public final String url;
    public final Class<T> type;
    public final int retry;

    public RequestOnSubscribe(HttpRequester requester, String url, Class<T> type, int retry) {
        this.requester = requester;
        this.url = url;
        this.type = type;
        this.retry = retry;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        requester.requestAsync(url, type, subscriber, retry, true);
    }
}
