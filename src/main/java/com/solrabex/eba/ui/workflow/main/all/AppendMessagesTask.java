/*
 * Second step of the append hand-off. It does nothing once the fragment has lost its activity;
 * otherwise it queues an AppendMessagesRunnable on that activity's UI thread, carrying this task's
 * callback and messages.
 */
package com.solrabex.eba.ui.workflow.main.all;

import android.app.Activity;

import java.util.List;

class AppendMessagesTask
        implements Runnable {

    final MessagesLoadCallback loadCallback;
    final List messages;

    AppendMessagesTask(MessagesLoadCallback messagesloadcallback, List list) {
        loadCallback = messagesloadcallback;
        messages = list;
    }

    @Override
    public void run() {
        Activity activity = loadCallback.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new AppendMessagesRunnable(this));
    }
}
