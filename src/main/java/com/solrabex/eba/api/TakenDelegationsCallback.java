/*
 * Handles a 2xx reply to the taken-delegations load: a true Status forwards the reply to
 * onSuccess, where getTakenDelegationList can copy its items. Otherwise the error goes to
 * handleResponse with a retry, and onFinish always follows.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDelegationTakenItem;

import retrofit2.Response;

class TakenDelegationsCallback extends ErrorHandlingCallback<AllDelegationTakenItem> {
    final DelegationManager manager;
    final ProgressCallback callback;

    TakenDelegationsCallback(DelegationManager m, Context c, ProgressCallback p, boolean showToast, ProgressCallback callback) {
        super(c, p, showToast);
        this.manager = m;
        this.callback = callback;
    }

    @Override
    public void onResponse(Response<AllDelegationTakenItem> response) {
        AllDelegationTakenItem body = response.body();

        if (body.Status) {
            callback.onSuccess(body);
        } else {
            // Nothing but the listener is needed to retry, because the request carries only the
            // token.
            callback.handleResponse(body.ErrorCode, body.ErrorMessage, true, new TakenDelegationsRetry(this));
        }
        callback.onFinish();
    }
}
