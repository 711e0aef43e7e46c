/*
 * Handles the reply to loadApprovalTab. A true Status passes the body to the caller's progress
 * callback. Otherwise the error code and message go to handleResponse along with an ApproveRetry,
 * which calls loadApprovalTab again with the stored index and search text.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class ApproveCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * Kept boxed as Integer, the same type loadApprovalTab takes, so the value goes back unchanged
     * on a retry.
     */
    final Integer index;
    final String searchText;

    ApproveCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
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
                    new ApproveRetry(this));
        }
        // onFinish runs after both the success and the error branch.
        progressCallback.onFinish();
    }
}
