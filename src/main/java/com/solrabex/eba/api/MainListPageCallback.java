/*
 * Handles the reply to loadMainListWithDelegation. A true-Status body goes to onSuccess; otherwise
 * the error code and message go to handleResponse with a MainListPageRetry. onFinish follows
 * either way.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMainListItem;

import retrofit2.Response;

class MainListPageCallback extends ErrorHandlingCallback<AllMainListItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    final int index;
    /**
     * Only the index and search text are kept, because the request built by
     * loadMainListWithDelegation carries no project name.
     */
    final String searchText;

    MainListPageCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                         ProgressCallback progressCallback, int index, String searchText) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
    }

    @Override
    public void onResponse(Response<AllMainListItem> call) {
        AllMainListItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true, new MainListPageRetry(this));
        }
        progressCallback.onFinish();
    }
}
