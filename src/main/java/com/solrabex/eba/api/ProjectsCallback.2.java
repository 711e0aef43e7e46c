package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import k.l;

/**
 * No request arguments are stored, because loadAllProjectProcesses sends only the token.
 */
class ProjectsCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;

    ProjectsCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show, ProgressCallback progressCallback) {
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
            // A false Status goes to handleResponse together with ProjectsRetry.
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new ProjectsRetry(this));
        }
        // Runs after either branch, so onFinish is always reported after a response.
        progressCallback.onFinish();
    }
}
