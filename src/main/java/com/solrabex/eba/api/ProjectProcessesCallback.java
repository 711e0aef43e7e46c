/*
 * Handles the reply to loadProjects, the getApprovesProjectBased request. A true Status forwards
 * the project-grouped body to onSuccess. Otherwise handleResponse gets the error code, the message
 * and a ProjectProcessesRetry that calls loadProjects again. onFinish follows both branches.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import retrofit2.Response;

class ProjectProcessesCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    /**
     * The only state kept, since loadProjects takes no other argument.
     */
    final ProgressCallback progressCallback;

    ProjectProcessesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                             ProgressCallback progressCallback) {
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
                    new ProjectProcessesRetry(this));
        }
        progressCallback.onFinish();
    }
}
