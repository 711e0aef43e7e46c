/*
 * Stops the fragment's pull-to-refresh indicator on the UI thread once a load finishes.
 */
package com.solrabex.eba.ui.history.main.approved;

class RefreshStopRunnable implements Runnable {

    final ProjectsCallback owner;

    RefreshStopRunnable(ProjectsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.listView.setRefreshing(false);
    }

}
