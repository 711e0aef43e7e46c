/*
 * Re-sends an add-delegation request using the parameter and listener kept by the callback that
 * saw the failure.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class AddDelegationRetry implements DoneCallback {
    final AddDelegationCallback parent;

    AddDelegationRetry(AddDelegationCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.manager.addDelegation(parent.parameter, parent.callback);
    }
}
