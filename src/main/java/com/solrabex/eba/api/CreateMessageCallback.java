/*
 * Handles the reply to createMessage. On a true Status the body goes to onSuccess. Otherwise
 * handleResponse gets the error code, the message and a CreateMessageRetry, which sends the same
 * message again through createMessage. onFinish follows either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

import retrofit2.Response;

class CreateMessageCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    final String subject;
    final String messageContent;
    /**
     * The recipient arrays are stored by reference, so a retry sends whatever the caller's arrays
     * hold at that moment.
     */
    final String[] toList;
    final String[] ccList;
    final int replyId;
    final String processId;
    final String requestId;
    final boolean important;

    /**
     * ProcessApi passes the same progress callback as both progress and progressCallback.
     */
    CreateMessageCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                          ProgressCallback progressCallback, String subject, String messageContent, String[] toList,
                          String[] ccList, int replyId, String processId, String requestId, boolean important) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.subject = subject;
        this.messageContent = messageContent;
        this.toList = toList;
        this.ccList = ccList;
        this.replyId = replyId;
        this.processId = processId;
        this.requestId = requestId;
        this.important = important;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> call) {
        StatusInfoItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            // A new retry object is made for each failure, and createMessage builds a fresh
            // callback, so a failed retry gets its own retry in turn.
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new CreateMessageRetry(this));
        }
        progressCallback.onFinish();
    }
}
