/*
 * Routes the projects response: a true Status goes to onSuccess, otherwise to handleResponse with
 * the flag true and a ProjectsRetryAction that fetches again. onFinish runs after both branches.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProjectsItem;

import retrofit2.Response;

class ProjectsCallback   extends ErrorHandlingCallback<AllProjectsItem> {

    final ProjectRepository projectRepository;
    /**
     * The second callback argument, used for all results and by the retry; ProjectRepository
     * passes the same object for both.
     */
    final ProgressCallback callback;

    ProjectsCallback(ProjectRepository projectRepository, Context context, ProgressCallback callback,
                  boolean retryable, ProgressCallback callback2) {
        super(context, callback, retryable);
        this.projectRepository = projectRepository;
        this.callback = callback2;
    }

    @Override
    public void onResponse(Response<AllProjectsItem> response) {
        AllProjectsItem projects = response.body();
        if (projects.Status) {
            callback.onSuccess(projects);
        } else {
            callback.handleResponse(projects.ErrorCode, projects.ErrorMessage, true,
                    new ProjectsRetryAction(this));
        }
        callback.onFinish();
    }
}
