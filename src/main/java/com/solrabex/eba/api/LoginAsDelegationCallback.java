/*
 * Handles a 2xx reply to a login-as-delegate request: a true Status passes the LoginItem to
 * onSuccess, otherwise handleResponse receives the error with a retry, and onFinish is called
 * after both branches.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.LoginItem;

import retrofit2.Response;

class LoginAsDelegationCallback extends ErrorHandlingCallback<LoginItem> {
    final DelegationManager manager;
    final Integer delegationId;
    final ProgressCallback callback;

    LoginAsDelegationCallback(DelegationManager m, Context c, ProgressCallback p, boolean showToast, ProgressCallback callback, Integer delegationId) {
        super(c, p, showToast);
        this.manager = m;
        this.callback = callback;
        this.delegationId = delegationId;
    }

    @Override
    public void onResponse(Response<LoginItem> response) {
        LoginItem body = response.body();

        if (body.Status) {
            callback.onSuccess(body);
        } else {
            // The retry reuses the stored delegation id, so the repeated login targets the same
            // delegation.
            callback.handleResponse(body.ErrorCode, body.ErrorMessage, true, new LoginAsDelegationRetry(this));
        }
        callback.onFinish();
    }
}
