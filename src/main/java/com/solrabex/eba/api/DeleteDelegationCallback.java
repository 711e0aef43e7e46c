/*
 * Handles a 2xx reply to a delegation delete: a true Status is passed to onSuccess, otherwise the
 * error code and message go to handleResponse with a retry, and onFinish follows either way.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

import retrofit2.Response;

class DeleteDelegationCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final DelegationManager manager;
    final Integer delegationId;
    final ProgressCallback callback;

    DeleteDelegationCallback(DelegationManager m, Context c, ProgressCallback p, boolean showToast, ProgressCallback callback, Integer delegationId) {
        super(c, p, showToast);
        this.manager = m;
        this.callback = callback;
        this.delegationId = delegationId;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> response) {
        StatusInfoItem body = response.body();

        if (body.Status) {
            callback.onSuccess(body);
        } else {
            // The retry needs only the delegation id and the listener, because the manager
            // rebuilds the delete parameter itself.
            callback.handleResponse(body.ErrorCode, body.ErrorMessage, true, new DeleteDelegationRetry(this));
        }
        callback.onFinish();
    }
}
