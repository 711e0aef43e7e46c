/*
 * Handles the reply to loadProcessMessages. On a true Status the AllMessagesItem goes to
 * onSuccess. Otherwise handleResponse gets the error code, the message and a ProcessMessagesRetry
 * that asks again for the same process's messages. onFinish runs after either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesItem;

import retrofit2.Response;

class ProcessMessagesCallback extends ErrorHandlingCallback<AllMessagesItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The id passed to loadProcessMessages, kept for the retry.
     */
    final int processId;

    ProcessMessagesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                            ProgressCallback progressCallback, int processId) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.processId = processId;
    }

    @Override
    public void onResponse(Response<AllMessagesItem> call) {
        AllMessagesItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new ProcessMessagesRetry(this));
        }
        progressCallback.onFinish();
    }
}
