package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

/**
 * Calls loadProjectProcesses with the stored progress callback, which sends only a fresh token.
 */
class LoadProjectsRetry implements DoneCallback {
    final LoadProjectsCallback callback;

    LoadProjectsRetry(LoadProjectsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProjectProcesses(callback.progressCallback);
    }
}
