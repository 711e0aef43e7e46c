/*
 * Re-sends the approval-tab request by calling loadApprovalTab with the index, search text and
 * progress callback stored in the failed ApproveCallback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ApproveRetry implements DoneCallback {
    final ApproveCallback callback;

    ApproveRetry(ApproveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadApprovalTab(callback.index, callback.searchText, callback.progressCallback);
    }
}
