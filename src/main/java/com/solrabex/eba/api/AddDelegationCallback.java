/*
 * Turns a 2xx add-delegation reply into success or a retryable error: a true Status goes to
 * onSuccess, anything else to handleResponse with an AddDelegationRetry, and onFinish runs after
 * either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.DelegationAddParameter;

import retrofit2.Response;

class AddDelegationCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final DelegationManager manager;
    final DelegationAddParameter parameter;
    final ProgressCallback callback;

    AddDelegationCallback(DelegationManager m, Context c, ProgressCallback p, boolean showToast, ProgressCallback callback, DelegationAddParameter parameter) {
        super(c, p, showToast);
        this.manager = m;
        this.callback = callback;
        this.parameter = parameter;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> response) {
        StatusInfoItem body = response.body();

        if (body.Status) {
            callback.onSuccess(body);
        } else {
            // The retry keeps this callback, so the manager, the original parameter and the
            // listener can be reused to send the same request again.
            callback.handleResponse(body.ErrorCode, body.ErrorMessage, true, new AddDelegationRetry(this));
        }
        callback.onFinish();
    }
}
