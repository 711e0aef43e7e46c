/*
 * Receives the result of the delete request started by ConfirmClickListener. The progress overlay
 * is dismissed when the request finishes. On success, a DismissRunnable posted to the UI thread
 * closes the dialog and reloads the list.
 */
package com.solrabex.eba.ui.delegations.given;

import android.app.Activity;
import android.content.Context;

import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

class DeleteCallback extends ProgressCallback<StatusInfoItem> {
    final ConfirmClickListener confirmListener;
    final SweetAlertDialog dialog;

    DeleteCallback(ConfirmClickListener confirmListener, Context context, SweetAlertDialog dialog) {
        super(context);
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        AppHelper
                .getInstance(confirmListener.deleteListener.adapter.fragment.getActivity())
                .dismissProgress();
    }

    @Override
    public void onSuccess(final StatusInfoItem webResult) {
        Activity activity = confirmListener.deleteListener.adapter.fragment.getActivity();
        // If the fragment has left its activity, there is no UI thread to post to, so the result
        // is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new DismissRunnable(this));
    }
}
