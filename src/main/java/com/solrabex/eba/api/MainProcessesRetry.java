/*
 * Calls loadHistoryProcesses, not loadHistory, with the index, search text, project name, dates
 * and history type saved in the failed MainProcessesCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class MainProcessesRetry implements DoneCallback {
    final MainProcessesCallback callback;

    MainProcessesRetry(MainProcessesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadHistoryProcesses(callback.index, callback.searchText, callback.projectName,
                callback.startDate, callback.finishDate, callback.historyType, callback.progressCallback);
    }
}
