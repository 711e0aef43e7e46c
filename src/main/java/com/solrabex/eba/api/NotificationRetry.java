/*
 * Calls loadNotifications with the index, search text and progress callback saved in the failed
 * NotificationCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class NotificationRetry implements DoneCallback {
    final NotificationCallback callback;

    NotificationRetry(NotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadNotifications(callback.index, callback.searchText, callback.progressCallback);
    }
}
