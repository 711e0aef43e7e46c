package com.solrabex.eba.api.callback;

/**
 * An interface declaring the method required to notify the completion of an operation.
 */
public interface DoneCallback {

    /**
     * ProgressCallback calls this after a re-login response, whether the token was saved or not.
     */
    void onDone();
}
