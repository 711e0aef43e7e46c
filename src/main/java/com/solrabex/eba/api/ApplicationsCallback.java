/*
 * Handles the reply to the user-applications request: a true Status goes to the caller's
 * onSuccess, otherwise the error code and message go to handleResponse with an ApplicationsRetry
 * that can repeat the request.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllApplicationsItem;

import retrofit2.Response;

class ApplicationsCallback extends ErrorHandlingCallback<AllApplicationsItem> {
    final ApplicationApi applicationApi;
    final ProgressCallback callback;

    ApplicationsCallback(ApplicationApi applicationApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback) {
        super(context, parentCallback, toast);
        this.applicationApi = applicationApi;
        this.callback = callback;
    }

    @Override
    public void onResponse(Response<AllApplicationsItem> response) {
        final AllApplicationsItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new ApplicationsRetry(this));
        }
        // Runs after either branch, so the caller gets onFinish on success and on failure alike.
        callback.onFinish();
    }
}
