/*
 * Calls deleteMessage again with the message id, message type and progress callback saved in the
 * failed DeleteMessageCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class DeleteMessageRetry implements DoneCallback {
    final DeleteMessageCallback callback;

    DeleteMessageRetry(DeleteMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.deleteMessage(callback.messageId, callback.messageType, callback.progressCallback);
    }
}
