/*
 * Handles the reply to loadNotifications. A true Status forwards the body to onSuccess; a false
 * one hands the error code and message to handleResponse with a NotificationRetry. onFinish is
 * called in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class NotificationCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * A boxed Integer, as in loadNotifications. No delegation id is kept, since loadNotifications
     * reads the delegation setting again when retried.
     */
    final Integer index;
    final String searchText;

    NotificationCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                         ProgressCallback progressCallback, Integer index, String searchText) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
    }

    @Override
    public void onResponse(Response<AllProcessItem> call) {
        AllProcessItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new NotificationRetry(this));
        }
        progressCallback.onFinish();
    }
}
