/*
 * Calls loadProjects again with the progress callback saved in the failed
 * ProjectProcessesCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProjectProcessesRetry implements DoneCallback {
    final ProjectProcessesCallback callback;

    ProjectProcessesRetry(ProjectProcessesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProjects(callback.progressCallback);
    }
}
