/*
 * When onDone fires, calls getFlowGraphImage again with the stored process ID, scale and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class FlowGraphImageRetry implements DoneCallback {
    final FlowGraphImageCallback parent;

    FlowGraphImageRetry(FlowGraphImageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.getFlowGraphImage(parent.processId, parent.scale, parent.callback);
    }
}
