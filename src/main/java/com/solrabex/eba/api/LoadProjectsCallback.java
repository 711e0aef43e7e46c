/*
 * Handles the reply to loadProjectProcesses, which sends only the token. A true Status forwards
 * the project-grouped body to onSuccess. A false one hands the error code and message to
 * handleResponse with a LoadProjectsRetry. onFinish is called either way.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import retrofit2.Response;

class LoadProjectsCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    /**
     * The only request state kept, since the retry needs nothing else.
     */
    final ProgressCallback progressCallback;

    LoadProjectsCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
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
                    new LoadProjectsRetry(this));
        }
        progressCallback.onFinish();
    }
}
