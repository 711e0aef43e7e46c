/*
 * Re-requests the history tab counts through loadHistoryTabCounts with the start and finish dates
 * stored in the failed HistoryTabCountsCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class HistoryTabCountsRetry implements DoneCallback {
    final HistoryTabCountsCallback callback;

    HistoryTabCountsRetry(HistoryTabCountsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadHistoryTabCounts(callback.startDate, callback.finishDate, callback.progressCallback);
    }
}
