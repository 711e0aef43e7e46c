package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import k.l;

/**
 * Created by loadMessagesByProjects. The list type is not stored, only the progress callback.
 */
class ProjectMessagesCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;

    ProjectMessagesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                            ProgressCallback progressCallback) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onResponse(l<AllProcessesByProject> call) {
        AllProcessesByProject response = call.a();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            // A false Status hands the error on together with ProjectMessagesRetry.
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new ProjectMessagesRetry(this));
        }
        // Runs after either branch, so onFinish always follows a response.
        progressCallback.onFinish();
    }
}
