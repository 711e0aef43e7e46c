/*
 * Handles the flow-graph-image reply, whose payload is a SingleParameterItem. A true Status goes
 * to onSuccess; otherwise handleResponse receives the error code, the message and a
 * FlowGraphImageRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.SingleParameterItem;

import retrofit2.Response;

class FlowGraphImageCallback extends ErrorHandlingCallback<SingleParameterItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    final int processId;
    /**
     * Stored with processId so the retry requests the image for the same process at the same
     * scale.
     */
    final int scale;

    FlowGraphImageCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int processId, int scale) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.processId = processId;
        this.scale = scale;
    }

    @Override
    public void onResponse(Response<SingleParameterItem> response) {
        final SingleParameterItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new FlowGraphImageRetry(this));
        }
        // Runs after either branch, so onFinish is always the last call this method makes.
        callback.onFinish();
    }
}
