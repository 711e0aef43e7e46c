/*
 * Calls loadMainList again with the index, search text, project name and progress callback saved
 * in the failed MainListCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class MainListRetry implements DoneCallback {
    final MainListCallback callback;

    MainListRetry(MainListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadMainList(callback.index, callback.searchText, callback.projectName, callback.progressCallback);
    }
}
