/*
 * Carries one extracted page of messages; when run it queues AppendMessagesRunnable through the
 * activity's runOnUiThread, which executes it immediately because this runnable already runs on
 * the UI thread.
 */
package com.solrabex.eba.ui.workflow.main;

import java.util.List;

class PostMessagesRunnable implements Runnable {
    final MessageListCallback messageListCallback;
    final List messages;

    PostMessagesRunnable(MessageListCallback messageListCallback, List messages) {
        this.messageListCallback = messageListCallback;
        this.messages = messages;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.messageListCallback.activity.runOnUiThread(new AppendMessagesRunnable(this));
    }
}
