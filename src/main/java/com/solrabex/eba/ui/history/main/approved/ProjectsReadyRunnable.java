/*
 * On the UI thread, fills the fragment's list with the loaded items, passes them to the caller's
 * callback if there is one, then stops the refresh indicator.
 */
package com.solrabex.eba.ui.history.main.approved;

import java.util.List;

class ProjectsReadyRunnable implements Runnable {

    final ProjectsCallback owner;
    final List items;

    ProjectsReadyRunnable(ProjectsCallback owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        owner.fragment.populate(items);
        // This is the only place the caller's onFinish is called.
        if (owner.callback != null) {
            owner.callback.onSuccess(items);
            owner.callback.onFinish();
        }
        owner.fragment.listView.setRefreshing(false);
    }

}
