package com.solrabex.eba.ui.workflow.main.messages;

import androidx.core.view.MenuItemCompat;

// Expands the search item and puts the parent's query back into the search view
class SentRefreshTask implements Runnable {
    final SentRefreshRunnable runnable;

    SentRefreshTask(SentRefreshRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Reads the parent's taskSentQuery when it runs, not when it was posted, so later edits apply.
     */
    public void run() {
        MenuItemCompat.expandActionView(runnable.parentFragment.searchMenuItem);
        runnable.parentFragment.searchView.setQuery(runnable.parentFragment.taskSentQuery, false);
    }
}
