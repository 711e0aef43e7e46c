/*
 * Handles the document-show reply: a true Status forwards the result to onSuccess, otherwise the
 * error code and message go to handleResponse along with a DocumentShowRetry.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDocumentsItem;

import retrofit2.Response;

class DocumentShowCallback extends ErrorHandlingCallback<AllDocumentsItem> {
    final ProcessApi2 processApi;
    final ProgressCallback callback;
    /**
     * The request and process IDs are kept only so the retry can rebuild the same showDocument
     * call with them.
     */
    final int requestId;
    final int processId;

    DocumentShowCallback(ProcessApi2 processApi, Context context, ProgressCallback parentCallback, boolean toast, ProgressCallback callback, int requestId, int processId) {
        super(context, parentCallback, toast);
        this.processApi = processApi;
        this.callback = callback;
        this.requestId = requestId;
        this.processId = processId;
    }

    @Override
    public void onResponse(Response<AllDocumentsItem> response) {
        final AllDocumentsItem result = response.body();
        if (result.Status)
            callback.onSuccess(result);
        else {
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new DocumentShowRetry(this));
        }
        // Reached on both paths, after onSuccess or after handleResponse.
        callback.onFinish();
    }
}
