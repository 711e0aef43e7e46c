/*
 * When onDone fires, calls getProcessEvent again with the stored process ID, request ID and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProcessEventRetry implements DoneCallback {
    final ProcessEventCallback parent;

    ProcessEventRetry(ProcessEventCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.getProcessEvent(parent.processId, parent.requestId, parent.callback);
    }
}
