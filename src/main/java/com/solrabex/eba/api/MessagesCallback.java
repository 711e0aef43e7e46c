/*
 * Handles the reply to loadMessages. A true Status passes the AllMessagesItem to onSuccess.
 * Otherwise handleResponse gets the error code, the message and a MessagesRetry that repeats
 * loadMessages. onFinish follows either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesItem;

import retrofit2.Response;

class MessagesCallback extends ErrorHandlingCallback<AllMessagesItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The list type, index, search text and project name are stored in loadMessages' argument
     * order, so the retry rebuilds the same MainTabMessageParameter.
     */
    final int listType;
    final int index;
    final String searchText;
    final String projectName;

    MessagesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                     ProgressCallback progressCallback, int listType, int index, String searchText, String projectName) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.listType = listType;
        this.index = index;
        this.searchText = searchText;
        this.projectName = projectName;
    }

    @Override
    public void onResponse(Response<AllMessagesItem> call) {
        AllMessagesItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new MessagesRetry(this));
        }
        progressCallback.onFinish();
    }
}
