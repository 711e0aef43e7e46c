/*
 * Hands the result of a history fetch back to its ApprovedListFragment on the UI thread. On
 * success it extracts the project list, appends it through showProjects, passes it to the optional
 * caller callback and stops the refresh spinner; onFinish only stops the spinner.
 */
package com.solrabex.eba.ui.history.main.approved;

import android.app.Activity;
import android.content.Context;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;

import java.util.List;

class ProcessesCallback extends ProgressCallback<AllProcessesByProject> {
    final ApprovedListFragment fragment;
    /**
     * Raw type, and may be null. On success it gets onSuccess and then onFinish, after
     * showProjects has run.
     */
    final ProgressCallback callback;

    ProcessesCallback(ApprovedListFragment fragment, Context context, ProgressCallback callback) {
        super(context);
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        Activity activity = fragment.getActivity();
        // A null activity means the fragment is no longer attached, so no views are touched.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.recyclerView.setRefreshing(false);
            }
        });

    }

    @Override
    public void onSuccess(AllProcessesByProject allProcessesByProject) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Extraction runs on the thread that called onSuccess; only the view updates are posted to
        // the UI thread.
        final List<ProcessByProjects> processByProjects = ProcessApi.getInstance(activity).extractProcesses(allProcessesByProject);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.showProjects(processByProjects);
                if(callback != null) {
                    callback.onSuccess(processByProjects);
                    callback.onFinish();
                }
                fragment.recyclerView.setRefreshing(false);
            }
        });
    }
}
