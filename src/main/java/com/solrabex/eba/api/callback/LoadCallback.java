package com.solrabex.eba.api.callback;

/**
 * An interface declaring the methods called on the success and the completion of a request.
 *
 * @param <T> The generic type used for the requested data.
 */
public interface LoadCallback<T> {

    void onSuccess(T response);

    /**
     * ErrorHandlingCallback calls this after every error it reports, so progress indicators are
     * dismissed here.
     */
    void onFinish();
}
