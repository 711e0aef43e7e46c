/*
 * Handles the continue-process reply and keeps the request parameter so a retry can send it again.
 * A true Status calls onSuccess; otherwise handleResponse gets the error code, the message, true
 * and a ContinueProcessRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;

import retrofit2.Response;

class ContinueProcessCallback extends ErrorHandlingCallback<ContinueProcessItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    /**
     * Same object that was sent; on retry continueProcess overwrites its Token with one read again
     * from AuthRepository before resending.
     */
    final ContinueProcessParameter parameter;

    ContinueProcessCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, ContinueProcessParameter parameter) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.parameter = parameter;
    }

    @Override
    public void onResponse(Response<ContinueProcessItem> response) {
        final ContinueProcessItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new ContinueProcessRetry(this));
        }
        // Called on both paths, after onSuccess or after handleResponse.
        callback.onFinish();
    }
}
