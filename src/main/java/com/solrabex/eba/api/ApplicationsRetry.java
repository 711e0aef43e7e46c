/*
 * When its onDone runs, re-issues getApplications with the same caller callback, so the new reply
 * is handled by a fresh callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ApplicationsRetry implements DoneCallback {
    final ApplicationsCallback parent;

    ApplicationsRetry(ApplicationsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.applicationApi.getApplications(parent.callback);
    }
}
