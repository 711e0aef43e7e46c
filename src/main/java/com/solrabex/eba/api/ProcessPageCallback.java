/*
 * Handles the reply to loadProcessPageByProject, the getApprovesWithProjectFilter request. A true
 * Status passes the body to onSuccess. A false one gives handleResponse the error code, the
 * message and a ProcessPageRetry, and onFinish then runs.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class ProcessPageCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * The same fields as SearchPageCallback; the two differ only in which ProcessApi method their
     * retry calls.
     */
    final int index;
    final String searchText;
    final String projectName;

    ProcessPageCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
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
                    new ProcessPageRetry(this));
        }
        progressCallback.onFinish();
    }
}
