package com.solrabex.eba.ui.workflow.main;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

/**
 * Removes the row at the captured position once the server reports success. Failures leave the
 * list unchanged.
 */
class DeleteCallback extends ProgressCallback<StatusInfoItem>{

    final int position;
    final NotificationListActivity activity;

    DeleteCallback(NotificationListActivity activity, Context context, int position) {
        super(context);
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(StatusInfoItem response) {
        // The adapter is changed only on the UI thread.
        activity.runOnUiThread(new RemoveItemRunnable(this));

    }

}
