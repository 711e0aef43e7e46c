/*
 * Handles the process-event reply: a true Status forwards the result to onSuccess, otherwise the
 * error code and message go to handleResponse with a ProcessEventRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class ProcessEventCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    final int processId;
    /**
     * Kept with processId only so the retry can repeat getProcessEvent for the same process and
     * request.
     */
    final int requestId;

    ProcessEventCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int processId, int requestId) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.processId = processId;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(Response<AllProcessItem> response) {
        final AllProcessItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new ProcessEventRetry(this));
        }
        // Runs after either branch.
        callback.onFinish();
    }
}
