/*
 * Handles the reply to marking a message as seen: a true Status calls onSuccess, otherwise
 * handleResponse gets the error code and message with an IsMessageSeenRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

import retrofit2.Response;

class IsMessageSeenCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    final int messageId;

    IsMessageSeenCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int messageId) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.messageId = messageId;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> response) {
        final StatusInfoItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            // Passes false as the third argument, where the signing, document and process-event
            // callbacks pass true.
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, false, new IsMessageSeenRetry(this));
        }
        // Called on both paths.
        callback.onFinish();
    }
}
