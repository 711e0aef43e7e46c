/*
 * Handles the reply to loadMessagesByProjects, whose body is grouped by project. A true Status
 * goes to onSuccess. A false one sends the error code and message to handleResponse with a
 * ProjectMessagesRetry, and onFinish runs after either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import retrofit2.Response;

/**
 * Created by loadMessagesByProjects. Keeps the list type and the progress callback for the retry.
 */
class ProjectMessagesCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * Only the list type is needed, because loadMessagesByProjects sends nothing else besides the
     * token.
     */
    final int listType;

    ProjectMessagesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                            ProgressCallback progressCallback, int listType) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.listType = listType;
    }

    @Override
    public void onResponse(Response<AllProcessesByProject> call) {
        AllProcessesByProject response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new ProjectMessagesRetry(this));
        }
        progressCallback.onFinish();
    }
}
