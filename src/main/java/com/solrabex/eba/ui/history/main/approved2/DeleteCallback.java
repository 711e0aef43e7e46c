/*
 * Handles the reply to the request sent from the delete confirmation. On success it posts a
 * RemoveItemTask to the UI thread to drop the confirmed row. It does nothing when the fragment has
 * no activity any more, and onFinish does nothing.
 */
package com.solrabex.eba.ui.history.main.approved2;

import android.app.Activity;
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
    public void onSuccess(StatusInfoItem obj) {
        Activity activity = confirmListener.rowClickListener.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new RemoveItemTask(this));
    }
}
