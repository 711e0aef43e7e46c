/*
 * When onDone fires, calls initializeMobileSigning again with the stored parameter object and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class InitializeSigningRetry implements DoneCallback {
    final InitializeSigningCallback parent;

    InitializeSigningRetry(InitializeSigningCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.initializeMobileSigning(parent.parameter, parent.callback);
    }
}
