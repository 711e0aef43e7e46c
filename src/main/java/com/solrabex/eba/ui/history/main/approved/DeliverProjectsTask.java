/*
 * Runs on the UI thread after a successful load. It shows the projects, passes them to the
 * caller's callback if there is one, then hides the refresh spinner.
 */
package com.solrabex.eba.ui.history.main.approved;

import java.util.List;

class DeliverProjectsTask implements Runnable {

	final List projects;
	final ProjectLoadCallback owner;

	DeliverProjectsTask(ProjectLoadCallback owner, List projects) {
		this.owner = owner;
		this.projects = projects;
	}

	@Override
	public void run() {
		owner.fragment.showProjects(projects);
		if (owner.callback != null) {
			owner.callback.onSuccess(projects);
			owner.callback.onFinish();
		}
		owner.fragment.recyclerView.setRefreshing(false);
	}
}
