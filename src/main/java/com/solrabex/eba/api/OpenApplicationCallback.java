/*
 * Handles the open-application reply and keeps the node ID and start-process flag so
 * OpenApplicationRetry can call openApplication again with the same arguments. A true Status goes
 * to onSuccess; otherwise the error goes to handleResponse.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ApplicationDetailItem;

import retrofit2.Response;

class OpenApplicationCallback extends ErrorHandlingCallback<ApplicationDetailItem> {
    final ApplicationApi applicationApi;
    final ProgressCallback callback;
    /**
     * Boxed Integer, kept as received and passed back unchanged on retry.
     */
    final Integer nodeId;
    final boolean startProcess;

    OpenApplicationCallback(ApplicationApi applicationApi, Context context, ProgressCallback parentCallback,
                            boolean toast, ProgressCallback callback, Integer nodeId, boolean startProcess) {
        super(context, parentCallback, toast);
        this.applicationApi = applicationApi;
        this.callback = callback;
        this.nodeId = nodeId;
        this.startProcess = startProcess;
    }

    @Override
    public void onResponse(Response<ApplicationDetailItem> response) {
        final ApplicationDetailItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new OpenApplicationRetry(this));
        }
        // Follows both branches, so the caller hears onFinish on success and on failure alike.
        callback.onFinish();
    }
}
