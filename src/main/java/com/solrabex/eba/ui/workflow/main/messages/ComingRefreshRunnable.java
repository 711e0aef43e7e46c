/*
 * Runs on the UI thread and queues a ComingRefreshTask on the parent fragment's search view, which
 * puts the parent's stored query back into the search box.
 */
package com.solrabex.eba.ui.workflow.main.messages;

import com.solrabex.eba.ui.workflow.main.all.WorkflowMessageTabsFragment;

class ComingRefreshRunnable implements Runnable {
    final WorkflowMessageTabsFragment parentFragment;

    ComingRefreshRunnable(ComingMessagesFragment fragment, WorkflowMessageTabsFragment WorkflowMessageTabsFragment) {
        this.parentFragment = WorkflowMessageTabsFragment;
    }

    public void run() {
        parentFragment.searchView.post(new ComingRefreshTask(this));
    }
}
