/*
 * When onDone fires, calls getProcessHistory again with the stored process ID and the caller's
 * callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProcessHistoryRetry implements DoneCallback {
    final ProcessHistoryCallback parent;

    ProcessHistoryRetry(ProcessHistoryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.getProcessHistory(parent.processId, parent.callback);
    }

}
