/*
 * Asks the manager to delete the same delegation again, reporting to the listener the failed
 * attempt used.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class DeleteDelegationRetry implements DoneCallback {
    final DeleteDelegationCallback parent;

    DeleteDelegationRetry(DeleteDelegationCallback p) {
        parent = p;
    }

    @Override
    public void onDone() {
        parent.manager.deleteDelegation(parent.delegationId, parent.callback);
    }
}
