/*
 * Carries a history load result back to the fragment. On success it turns the response into a list
 * of ProcessByProjects and posts a ProjectsReadyRunnable to the UI thread. On finish it posts a
 * RefreshStopRunnable. The fragment and the caller's callback are kept as fields for those
 * runnables to read.
 */
package com.solrabex.eba.ui.history.main.approved;

import android.app.Activity;
import android.content.Context;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;

import java.util.List;

class ProjectsCallback extends ProgressCallback<AllProcessesByProject> {

    final ProgressCallback callback;
    final WorkflowNotificationsFragment fragment;

    ProjectsCallback(WorkflowNotificationsFragment context, Context ctx, ProgressCallback callback) {
        super(ctx);

        this.fragment = context;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        Activity activity = fragment.getActivity();
        // A fragment no longer attached to an activity has no UI thread to post to, so the result
        // is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new RefreshStopRunnable(this));
    }

    @Override
    public void onSuccess(AllProcessesByProject json) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        final List<ProcessByProjects> processData = ProcessApi.getInstance(activity).extractProcesses(json);

        activity.runOnUiThread(new ProjectsReadyRunnable(this, processData));
    }

};
