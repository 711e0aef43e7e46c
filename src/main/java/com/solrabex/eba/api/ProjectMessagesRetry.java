package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

/**
 * Calls loadProjects with the stored progress callback. The list type is not kept.
 */
class ProjectMessagesRetry implements DoneCallback {
    final ProjectMessagesCallback callback;

    ProjectMessagesRetry(ProjectMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProjects(callback.progressCallback);
    }
}
