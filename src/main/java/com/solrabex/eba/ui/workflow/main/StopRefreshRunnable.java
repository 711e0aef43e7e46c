/*
 * Turns off the list's refresh indicator on the UI thread once a load request finishes, undoing
 * setRefreshing(true) in loadMessages.
 */
package com.solrabex.eba.ui.workflow.main;

class StopRefreshRunnable implements Runnable {
    final MessageListCallback messageListCallback;

    StopRefreshRunnable(MessageListCallback messageListCallback) {
        this.messageListCallback = messageListCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.messageListCallback.activity.recyclerView.setRefreshing(false);
    }
}
