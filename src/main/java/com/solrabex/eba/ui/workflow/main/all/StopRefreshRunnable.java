/*
 * Turns the list's pull-to-refresh spinner off; MessagesLoadCallback.onFinish queues it on the UI
 * thread.
 */
package com.solrabex.eba.ui.workflow.main.all;

class StopRefreshRunnable
        implements Runnable {
    final MessagesLoadCallback loadCallback;

    StopRefreshRunnable(
            MessagesLoadCallback messagesloadcallback) {
        loadCallback = messagesloadcallback;
    }

    @Override
    public void run() {
        loadCallback.fragment.recyclerView.setRefreshing(false);
    }
}
