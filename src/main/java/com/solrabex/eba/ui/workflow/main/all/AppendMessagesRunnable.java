/*
 * Runs on the UI thread to add one loaded page to the fragment's list. Only when a caller callback
 * was supplied does it then report success and finish to that callback.
 */
package com.solrabex.eba.ui.workflow.main.all;

class AppendMessagesRunnable
        implements Runnable {
    final AppendMessagesTask task;

    AppendMessagesRunnable(AppendMessagesTask appendMessagesTask) {
        task = appendMessagesTask;
    }

    @Override
    public void run() {
        task.loadCallback.fragment.appendMessages(task.messages);
        if (task.loadCallback.callback != null) {
            task.loadCallback.callback.onSuccess(task.messages);
            task.loadCallback.callback.onFinish();
        }
    }
}
