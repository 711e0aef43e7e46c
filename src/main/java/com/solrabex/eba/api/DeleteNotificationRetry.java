/*
 * Rebuilds the delete-notifications request from the stored parameter's ProcessRequests list,
 * letting deleteNotifications make a new parameter with a newly read token.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class DeleteNotificationRetry implements DoneCallback {
    final DeleteNotificationCallback callback;

    DeleteNotificationRetry(DeleteNotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.deleteNotifications(callback.parameter.ProcessRequests, callback.progressCallback);
    }
}
