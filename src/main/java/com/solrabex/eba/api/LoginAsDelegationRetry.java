/*
 * Repeats the login as the same delegate through the manager, sending the outcome to the original
 * listener.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class LoginAsDelegationRetry implements DoneCallback {
    final LoginAsDelegationCallback parent;

    LoginAsDelegationRetry(LoginAsDelegationCallback p) {
        parent = p;
    }

    @Override
    public void onDone() {
        parent.manager.loginAsDelegation(parent.delegationId, parent.callback);
    }
}
