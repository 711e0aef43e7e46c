/*
 * Handles the reply to loadMessageRecipients. A true Status forwards the AllMessageToAndCCItem to
 * onSuccess. A false one sends the error code and message to handleResponse with a
 * MessageRecipientsRetry that asks again for the same message's recipients. onFinish runs in both
 * cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessageToAndCCItem;

import retrofit2.Response;

class MessageRecipientsCallback extends ErrorHandlingCallback<AllMessageToAndCCItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The id of the message whose recipients were requested, kept for the retry.
     */
    final int messageId;

    MessageRecipientsCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                              ProgressCallback progressCallback, int messageId) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.messageId = messageId;
    }

    @Override
    public void onResponse(Response<AllMessageToAndCCItem> call) {
        AllMessageToAndCCItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new MessageRecipientsRetry(this));
        }
        progressCallback.onFinish();
    }
}
