/*
 * Handles the reply to deleteNotifications. A true Status passes the body to onSuccess; otherwise
 * the error code and message go to handleResponse with a DeleteNotificationRetry. onFinish follows
 * either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.DeleteNotificationParameter;

import retrofit2.Response;

class DeleteNotificationCallback extends ErrorHandlingCallback<StatusInfoItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * Holds the whole request parameter built by deleteNotifications. The retry reads only its
     * ProcessRequests list, so the token inside this object is not sent again.
     */
    final DeleteNotificationParameter parameter;

    DeleteNotificationCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                               ProgressCallback progressCallback, DeleteNotificationParameter parameter) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.parameter = parameter;
    }

    @Override
    public void onResponse(Response<StatusInfoItem> call) {
        StatusInfoItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new DeleteNotificationRetry(this));
        }
        progressCallback.onFinish();
    }
}
