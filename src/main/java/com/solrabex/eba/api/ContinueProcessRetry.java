/*
 * When onDone fires, resends continueProcess with the stored parameter and the caller's callback,
 * which picks up the current token.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ContinueProcessRetry implements DoneCallback {
    final ContinueProcessCallback parent;

    ContinueProcessRetry(ContinueProcessCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.continueProcess(parent.parameter, parent.callback);
    }
}
