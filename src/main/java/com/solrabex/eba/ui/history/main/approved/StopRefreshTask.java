/*
 * Posted to the UI thread by ProjectLoadCallback.onFinish to hide the fragment's refresh spinner.
 */
package com.solrabex.eba.ui.history.main.approved;

class StopRefreshTask implements Runnable {

	final ProjectLoadCallback owner;

	StopRefreshTask(ProjectLoadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.recyclerView.setRefreshing(false);
	}
}
