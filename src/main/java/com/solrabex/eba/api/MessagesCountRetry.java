/*
 * When onDone fires, calls getMessagesCount again with the stored process ID and the caller's
 * callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class MessagesCountRetry implements DoneCallback {
    final MessagesCountCallback parent;

    MessagesCountRetry(MessagesCountCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.getMessagesCount(parent.processId, parent.callback);
    }
}
