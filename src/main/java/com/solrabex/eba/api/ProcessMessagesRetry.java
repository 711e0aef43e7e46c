/*
 * Calls loadProcessMessages again with the process id and progress callback saved in the failed
 * ProcessMessagesCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProcessMessagesRetry implements DoneCallback {
    final ProcessMessagesCallback callback;

    ProcessMessagesRetry(ProcessMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProcessMessages(callback.processId, callback.progressCallback);
    }
}
