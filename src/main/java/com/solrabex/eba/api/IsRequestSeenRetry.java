/*
 * When onDone fires, calls isRequestSeen again with the stored process ID, request ID and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class IsRequestSeenRetry implements DoneCallback {
    final IsRequestSeenCallback parent;

    IsRequestSeenRetry(IsRequestSeenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.isRequestSeen(parent.processId, parent.requestId, parent.callback);
    }
}
