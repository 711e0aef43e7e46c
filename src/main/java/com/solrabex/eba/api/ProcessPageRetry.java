/*
 * Calls loadProcessPageByProject again with the index, search text and project name saved in the
 * failed ProcessPageCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProcessPageRetry implements DoneCallback {
    final ProcessPageCallback callback;

    ProcessPageRetry(ProcessPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProcessPageByProject(callback.index, callback.searchText, callback.projectName,
                callback.progressCallback);
    }
}
