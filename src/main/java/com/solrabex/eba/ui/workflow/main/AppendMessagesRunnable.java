/*
 * Final UI-thread step of a message page load: hands the page to
 * MessagesListActivity.onMessagesLoaded, then, when the caller supplied a callback, reports
 * onSuccess followed by onFinish.
 */
package com.solrabex.eba.ui.workflow.main;

class AppendMessagesRunnable implements Runnable {
    final PostMessagesRunnable postRunnable;

    AppendMessagesRunnable(PostMessagesRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Appending first means a caller's callbacks already see the updated adapter.
        this.postRunnable.messageListCallback.activity.onMessagesLoaded(this.postRunnable.messages);
        if (this.postRunnable.messageListCallback.callback != null) {
            this.postRunnable.messageListCallback.callback.onSuccess(this.postRunnable.messages);
            this.postRunnable.messageListCallback.callback.onFinish();
        }
    }
}
