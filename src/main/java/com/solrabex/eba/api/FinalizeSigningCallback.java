/*
 * Handles the finalize-mobile-signing reply. Success is reported through onSuccess; otherwise the
 * error code and message go to handleResponse with a FinalizeSigningRetry built from this object.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.FinalizeMobileSignItem;
import com.solrabex.eba.restApi.parameters.FinalizeMobileSigningParameter;

import retrofit2.Response;

class FinalizeSigningCallback extends ErrorHandlingCallback<FinalizeMobileSignItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    /**
     * Caller-built parameter; finalizeMobileSigning does not set its Token, so a retry resends
     * this same object.
     */
    final FinalizeMobileSigningParameter parameter;

    FinalizeSigningCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, FinalizeMobileSigningParameter parameter) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.parameter = parameter;
    }

    @Override
    public void onResponse(Response<FinalizeMobileSignItem> response) {
        final FinalizeMobileSignItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new FinalizeSigningRetry(this));
        }
        // Follows both branches, so the caller hears onFinish on success and on failure alike.
        callback.onFinish();
    }
}
