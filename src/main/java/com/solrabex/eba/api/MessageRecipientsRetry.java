/*
 * Calls loadMessageRecipients again with the message id and progress callback stored in the failed
 * MessageRecipientsCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class MessageRecipientsRetry implements DoneCallback {
    final MessageRecipientsCallback callback;

    MessageRecipientsRetry(MessageRecipientsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadMessageRecipients(callback.messageId, callback.progressCallback);
    }
}
