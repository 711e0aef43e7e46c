/*
 * Retry action that reissues the client-language request through the same manager and progress
 * callback, creating a new ClientLanguageCallback for the attempt.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class RetryListener implements DoneCallback {
    final ClientLanguageCallback clientLanguageCallback;

    RetryListener(ClientLanguageCallback clientLanguageCallback) {
        this.clientLanguageCallback = clientLanguageCallback;
    }

    @Override
    public void onDone() {
        clientLanguageCallback.languageManager.fetchClientLanguages(clientLanguageCallback.callback);
    }
}
