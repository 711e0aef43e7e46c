/*
 * Receives the result of ProcessApi.loadHistory for one NotificationListFragment and turns it into
 * a project list with extractProcesses. It moves the UI work onto the main thread:
 * DeliverProjectsTask on success and StopRefreshTask on finish. Both tasks read fragment and the
 * optional caller callback from this object.
 */
package com.solrabex.eba.ui.history.main.approved;

import android.app.Activity;
import android.content.Context;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;

import java.util.List;

class ProjectLoadCallback extends ProgressCallback<AllProcessesByProject> {

	final NotificationListFragment fragment;
	final ProgressCallback callback;

	ProjectLoadCallback(NotificationListFragment fragment, Context context, ProgressCallback callback) {
		super(context);
		this.fragment = fragment;
		this.callback = callback;
	}

	@Override
	public void onFinish() {
		Activity activity = fragment.getActivity();
		// A detached fragment has no activity, so the result is dropped and no view is touched.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new StopRefreshTask(this));
	}

	@Override
	public void onSuccess(AllProcessesByProject allProcessesByProject) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		List<ProcessByProjects> projects = ProcessApi.getInstance(activity).extractProcesses(allProcessesByProject);
		activity.runOnUiThread(new DeliverProjectsTask(this, projects));
	}
}
