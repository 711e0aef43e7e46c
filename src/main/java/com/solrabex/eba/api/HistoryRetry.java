/*
 * Calls loadHistory again with the index, search text, dates and history type kept in the failed
 * HistoryCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class HistoryRetry implements DoneCallback {
    final HistoryCallback callback;

    HistoryRetry(HistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadHistory(callback.index, callback.searchText, callback.startDate, callback.finishDate,
                callback.historyType, callback.progressCallback);
    }
}
