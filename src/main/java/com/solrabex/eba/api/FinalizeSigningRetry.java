/*
 * When onDone fires, calls finalizeMobileSigning again with the stored parameter object and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class FinalizeSigningRetry implements DoneCallback {
    final FinalizeSigningCallback parent;

    FinalizeSigningRetry(FinalizeSigningCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.finalizeMobileSigning(parent.parameter, parent.callback);
    }
}
