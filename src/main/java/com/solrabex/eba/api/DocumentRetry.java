/*
 * Repeats showDocument with the process id, request id and progress callback saved in the failed
 * DocumentCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class DocumentRetry implements DoneCallback {
    final DocumentCallback callback;

    DocumentRetry(DocumentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.showDocument(callback.processId, callback.requestId, callback.progressCallback);
    }
}
