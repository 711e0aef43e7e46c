/*
 * Handles the reply to loadAllProjectProcesses. A true Status forwards the project-grouped body to
 * onSuccess. Otherwise handleResponse gets the error code, the message and a ProjectsRetry, which
 * calls loadAllProjectProcesses again. onFinish is called after either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import retrofit2.Response;

class MainListProjectsCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    /**
     * Only the progress callback is kept, because loadAllProjectProcesses takes no other argument.
     */
    final ProgressCallback progressCallback;

    MainListProjectsCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show, ProgressCallback progressCallback) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onResponse(Response<AllProcessesByProject> call) {
        AllProcessesByProject response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new ProjectsRetry(this));
        }
        progressCallback.onFinish();
    }
}
