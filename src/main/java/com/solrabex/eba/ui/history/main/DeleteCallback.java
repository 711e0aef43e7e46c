/*
 * Callback for the request sent when a delete is confirmed: on success it removes the confirmed
 * row, and onFinish does nothing.
 */
package com.solrabex.eba.ui.history.main;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;

class DeleteCallback extends ProgressCallback<StatusInfoItem> {
    final DeleteConfirmListener confirmListener;

    DeleteCallback(DeleteConfirmListener confirmListener, Context context) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(StatusInfoItem data) {
        // The adapter change goes through runOnUiThread so it runs on the main thread, whatever
        // thread delivers the response.
        confirmListener.listener.activity.runOnUiThread(new RemoveItemRunnable(this));
    }
}
