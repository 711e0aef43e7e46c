/*
 * Receives one page of messages for ComingMessagesFragment and passes it to the UI thread through
 * AppendMessagesTask. onFinish separately queues StopRefreshRunnable to stop the spinner. The
 * optional caller callback is only stored here, and AppendMessagesRunnable calls it after the
 * append.
 */
package com.solrabex.eba.ui.workflow.main.all;

import android.content.Context;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.MessageItem;

import java.util.List;

class MessagesLoadCallback extends ProgressCallback<AllMessagesItem> {
    final ProgressCallback callback;

    final ComingMessagesFragment fragment;

    MessagesLoadCallback(ComingMessagesFragment comingMessagesFragment, Context context,
                         ProgressCallback progresCallback) {
        super(context);
        fragment = comingMessagesFragment;
        callback = progresCallback;
    }

    @Override
    public void onFinish() {
        // Stops the refresh spinner on the UI thread. Nothing is done once the fragment has no
        // activity.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new StopRefreshRunnable(this));
    }

    @Override
    public void onSuccess(AllMessagesItem allMessages) {
        // Stored before the activity check, so the total still updates when the fragment is
        // detached; appendMessages compares the list size against it.
        fragment.totalCount = allMessages.Count;
        if (fragment.getActivity() == null) {
            return;
        }
        List<MessageItem> messages = ProcessApi.getInstance(fragment.getActivity()).extractMessages(allMessages);
        fragment.getActivity().runOnUiThread(new AppendMessagesTask(this, messages));
    }
}
