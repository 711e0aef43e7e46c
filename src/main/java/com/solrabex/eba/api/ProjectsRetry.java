/*
 * Retries for MainListProjectsCallback by calling loadAllProjectProcesses with its stored progress
 * callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProjectsRetry implements DoneCallback {
    final MainListProjectsCallback callback;

    ProjectsRetry(MainListProjectsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadAllProjectProcesses(callback.progressCallback);
    }
}
