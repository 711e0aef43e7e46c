/*
 * Calls loadProcessPage again with the index, search text and project name stored in the failed
 * SearchPageCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class SearchPageRetry implements DoneCallback {
    final SearchPageCallback callback;

    SearchPageRetry(SearchPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadProcessPage(callback.index, callback.searchText, callback.projectName,
                callback.progressCallback);
    }
}
