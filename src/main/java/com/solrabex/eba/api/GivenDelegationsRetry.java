/*
 * Reloads the given delegations for the same listener; the manager reads the token again for the
 * new request.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class GivenDelegationsRetry implements DoneCallback {
    final GivenDelegationsCallback parent;

    GivenDelegationsRetry(GivenDelegationsCallback p) {
        parent = p;
    }

    @Override
    public void onDone() {
        parent.manager.loadGivenDelegations(parent.callback);
    }
}
