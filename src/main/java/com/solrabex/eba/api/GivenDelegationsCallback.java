/*
 * Handles a 2xx reply to the given-delegations load: on a true Status the whole reply goes to
 * onSuccess, where getGivenDelegationList can flatten it. Otherwise handleResponse gets the error
 * and a retry, and then onFinish runs.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDelegationGivenItem;

import retrofit2.Response;

class GivenDelegationsCallback extends ErrorHandlingCallback<AllDelegationGivenItem> {
    final DelegationManager manager;
    final ProgressCallback callback;

    GivenDelegationsCallback(DelegationManager m, Context c, ProgressCallback p, boolean showToast, ProgressCallback callback) {
        super(c, p, showToast);
        this.manager = m;
        this.callback = callback;
    }

    @Override
    public void onResponse(Response<AllDelegationGivenItem> response) {
        AllDelegationGivenItem body = response.body();

        if (body.Status) {
            callback.onSuccess(body);
        } else {
            // No arguments are kept for the retry, since the load depends only on the token.
            callback.handleResponse(body.ErrorCode, body.ErrorMessage, true, new GivenDelegationsRetry(this));
        }
        callback.onFinish();
    }
}
