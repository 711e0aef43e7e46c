package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

/**
 * Calls loadMessagesByProjects with the stored list type and progress callback.
 */
class ProjectMessagesRetry implements DoneCallback {
    final ProjectMessagesCallback callback;

    ProjectMessagesRetry(ProjectMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadMessagesByProjects(callback.listType, callback.progressCallback);
    }
}
