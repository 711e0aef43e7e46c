/*
 * Handles the reply to deleteMessage. A true Status hands the body to onSuccess. A false one
 * passes the error code and message to handleResponse together with a DeleteMessageRetry that
 * deletes the same message again. onFinish is called in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

import retrofit2.Response;

class DeleteMessageCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The message id and type are kept only so the retry can repeat the delete with the same
     * values.
     */
    final int messageId;
    final int messageType;

    DeleteMessageCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                          ProgressCallback progressCallback, int messageId, int messageType) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.messageId = messageId;
        this.messageType = messageType;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> call) {
        StatusInfoItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new DeleteMessageRetry(this));
        }
        progressCallback.onFinish();
    }
}
