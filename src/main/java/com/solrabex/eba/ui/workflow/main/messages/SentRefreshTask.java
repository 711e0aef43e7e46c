package com.solrabex.eba.ui.workflow.main.messages;

import d.f.m.g_2;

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
        g_2.a(runnable.parentFragment.searchMenuItem);
        runnable.parentFragment.searchView.F(runnable.parentFragment.taskSentQuery, false);
    }
}
