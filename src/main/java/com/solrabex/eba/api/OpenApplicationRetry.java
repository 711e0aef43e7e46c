/*
 * When onDone fires, calls openApplication again with the stored node ID, start-process flag and
 * the caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class OpenApplicationRetry implements DoneCallback {
    final OpenApplicationCallback parent;

    OpenApplicationRetry(OpenApplicationCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.applicationApi.openApplication(parent.nodeId, parent.startProcess, parent.callback);
    }
}
