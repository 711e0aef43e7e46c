/*
 * Handles the reply to loadMainList. A true Status passes the AllMainListItem to onSuccess.
 * Otherwise handleResponse gets the error code, the message and a MainListRetry that calls
 * loadMainList with the same index, search text and project name. onFinish runs after either
 * branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMainListItem;

import retrofit2.Response;

class MainListCallback extends ErrorHandlingCallback<AllMainListItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    final int index;
    final String searchText;
    /**
     * Needed because loadMainList, unlike loadMainListWithDelegation, sets ProjectName on its
     * request, and the retry must send it again.
     */
    final String projectName;

    MainListCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                     ProgressCallback progressCallback, int index, String searchText, String projectName) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
        this.projectName = projectName;
    }

    @Override
    public void onResponse(Response<AllMainListItem> call) {
        AllMainListItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true, new MainListRetry(this));
        }
        progressCallback.onFinish();
    }
}
