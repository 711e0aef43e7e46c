/*
 * Handles the process-history reply: a true Status forwards the result to onSuccess, otherwise the
 * error code and message go to handleResponse with a ProcessHistoryRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesHistoryItem;

import retrofit2.Response;

class ProcessHistoryCallback extends ErrorHandlingCallback<AllProcessesHistoryItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    /**
     * The only request argument, stored so the retry asks for the same process's history.
     */
    final int processId;

    ProcessHistoryCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int processId) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.processId = processId;
    }

    @Override
    public void onResponse(Response<AllProcessesHistoryItem> response) {
        final AllProcessesHistoryItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new ProcessHistoryRetry(this));
        }
        // Called on both paths, after onSuccess or after handleResponse.
        callback.onFinish();
    }
}
