package com.solrabex.eba.ui.workflow.main.messages;

import androidx.core.view.MenuItemCompat;

// Expands the search item and puts the parent's query back into the search view
class ComingRefreshTask implements Runnable {
    final ComingRefreshRunnable runnable;

    ComingRefreshTask(ComingRefreshRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Reads the parent's taskQuery when it runs, not when it was posted, so later edits apply.
     */
    public void run() {
        MenuItemCompat.expandActionView(runnable.parentFragment.searchMenuItem);
        runnable.parentFragment.searchView.setQuery(runnable.parentFragment.taskQuery, false);
    }
}
