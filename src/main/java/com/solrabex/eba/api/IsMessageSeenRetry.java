/*
 * When onDone fires, calls isMessageSeen again with the stored message ID and the caller's
 * callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class IsMessageSeenRetry implements DoneCallback {
    final IsMessageSeenCallback parent;

    IsMessageSeenRetry(IsMessageSeenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.isMessageSeen(parent.messageId, parent.callback);
    }
}
