package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

/**
 * Calls loadMainListWithDelegation again, so the delegation id is worked out again from the
 * current actingAsDelegate.
 */
class MainListPageRetry implements DoneCallback {
    final MainListPageCallback callback;

    MainListPageRetry(MainListPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadMainListWithDelegation(callback.index, callback.searchText, callback.progressCallback);
    }
}
