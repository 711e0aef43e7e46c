/*
 * Handles the per-process message-count reply: a true Status calls onSuccess, otherwise
 * handleResponse gets the error code and message with a MessagesCountRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesCountItem;

import retrofit2.Response;

class MessagesCountCallback extends ErrorHandlingCallback<AllMessagesCountItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    final int processId;

    MessagesCountCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int processId) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.processId = processId;
    }

    @Override
    public void onResponse(Response<AllMessagesCountItem> response) {
        final AllMessagesCountItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            // Passes false as the third argument, matching the false toast flag that
            // getMessagesCount sets.
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, false, new MessagesCountRetry(this));
        }
        // Runs after either branch.
        callback.onFinish();
    }
}
