/*
 * Loads the taken delegations again for the same listener, with the token read afresh by the
 * manager.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class TakenDelegationsRetry implements DoneCallback {
    final TakenDelegationsCallback parent;

    TakenDelegationsRetry(TakenDelegationsCallback p) {
        parent = p;
    }

    @Override
    public void onDone() {
        parent.manager.loadTakenDelegations(parent.callback);
    }
}
