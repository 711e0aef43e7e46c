/*
 * Handles the reply to showDocument. On a true Status the StatusInfoItem goes to onSuccess.
 * Otherwise handleResponse receives the error code, the message and a DocumentRetry that calls
 * showDocument again. onFinish runs after either path.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

import retrofit2.Response;

class DocumentCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The process and request ids are ints here, matching showDocument's parameters, and are kept
     * only for the retry.
     */
    final int processId;
    final int requestId;

    DocumentCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                     ProgressCallback progressCallback, int processId, int requestId) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.processId = processId;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> call) {
        StatusInfoItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new DocumentRetry(this));
        }
        progressCallback.onFinish();
    }
}
