/*
 * Calls createMessage again with all fields saved in CreateMessageCallback, so the resent message
 * matches the failed one while createMessage asks getToken for the token again.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class CreateMessageRetry implements DoneCallback {
    final CreateMessageCallback callback;

    CreateMessageRetry(CreateMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.createMessage(callback.subject, callback.messageContent, callback.toList, callback.ccList,
                callback.replyId, callback.processId, callback.requestId, callback.important,
                callback.progressCallback);
    }
}
