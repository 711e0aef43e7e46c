/*
 * Adapts the API's raw AllMessagesItem response for MessagesListActivity: onSuccess extracts the
 * message list and posts it toward the UI thread through PostMessagesRunnable, and onFinish posts
 * StopRefreshRunnable to clear the refresh indicator.
 */
package com.solrabex.eba.ui.workflow.main;

import android.content.Context;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.MessageItem;

import java.util.List;

class MessageListCallback extends ProgressCallback<AllMessagesItem> {
    final MessagesListActivity activity;

    /**
     * The caller's optional callback, which may be null; it is invoked only from
     * AppendMessagesRunnable after the page has been appended.
     */
    final ProgressCallback callback;

    MessageListCallback(MessagesListActivity mainActivity, Context context, ProgressCallback messageCallback) {
        super(context);
        this.activity = mainActivity;
        this.callback = messageCallback;
    }

    @Override
    public void onFinish() {
        this.activity.runOnUiThread(new StopRefreshRunnable(this));
    }

    @Override
    public void onSuccess(AllMessagesItem message) {
        final List<MessageItem> messages = ProcessApi.getInstance(this.activity).extractMessages(message);
        this.activity.runOnUiThread(new PostMessagesRunnable(this, messages));
    }
}
