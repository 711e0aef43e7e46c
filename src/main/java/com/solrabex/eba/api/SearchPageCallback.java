/*
 * Handles the reply to loadProcessPage, the getNotificationsWithProjectFilter request. A true
 * Status passes the AllProcessItem to onSuccess. Otherwise handleResponse gets the error code, the
 * message and a SearchPageRetry, which calls loadProcessPage again. onFinish runs after either
 * branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class SearchPageCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The index, search text and project name from loadProcessPage, kept so the retry rebuilds the
     * same PagePropertiesParamater.
     */
    final int index;
    final String searchText;
    final String projectName;

    SearchPageCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                       ProgressCallback progressCallback, int index, String searchText, String projectName) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
        this.projectName = projectName;
    }

    @Override
    public void onResponse(Response<AllProcessItem> call) {
        AllProcessItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new SearchPageRetry(this));
        }
        progressCallback.onFinish();
    }
}
