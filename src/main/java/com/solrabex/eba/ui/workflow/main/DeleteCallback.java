/*
 * Carries the activity and the row's item into the asynchronous delete response. On success it
 * hands itself to a RemoveItemRunnable on the UI thread, which looks the item up in the adapter
 * again before removing it.
 */
package com.solrabex.eba.ui.workflow.main;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;

/**
 * Removes the captured item's row once the server reports success. Failures leave the
 * list unchanged.
 */
class DeleteCallback extends ProgressCallback<StatusInfoItem>{

    final ProcessItem item;
    final NotificationListActivity activity;

    DeleteCallback(NotificationListActivity activity, Context context, ProcessItem item) {
        super(context);
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(StatusInfoItem response) {
        activity.runOnUiThread(new RemoveItemRunnable(this));

    }

}
