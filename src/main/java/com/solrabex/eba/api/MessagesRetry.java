/*
 * Calls loadMessages again with the list type, index, search text and project name kept in the
 * failed MessagesCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class MessagesRetry implements DoneCallback {
    final MessagesCallback callback;

    MessagesRetry(MessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadMessages(callback.listType, callback.index, callback.searchText, callback.projectName,
                callback.progressCallback);
    }
}
