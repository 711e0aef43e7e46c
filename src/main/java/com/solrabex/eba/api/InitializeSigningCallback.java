/*
 * Handles the initialize-mobile-signing reply. A true Status calls onSuccess; otherwise the error
 * code and message go to handleResponse with an InitializeSigningRetry that holds this object.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.InitializeMobileSignItem;
import com.solrabex.eba.restApi.parameters.InitializeMobileSigningParameter;

import retrofit2.Response;

class InitializeSigningCallback extends ErrorHandlingCallback<InitializeMobileSignItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    /**
     * Caller-built parameter; initializeMobileSigning adds no token, so a retry sends the same
     * object again as it stands.
     */
    final InitializeMobileSigningParameter parameter;

    InitializeSigningCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, InitializeMobileSigningParameter parameter) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.parameter = parameter;
    }

    @Override
    public void onResponse(Response<InitializeMobileSignItem> response) {
        final InitializeMobileSignItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new InitializeSigningRetry(this));
        }
        // Runs after both branches, so the caller is told the call ended whether it succeeded or
        // not.
        callback.onFinish();
    }
}
