/*
 * Response handler for a continue request started from the confirmation dialog. It reads the
 * activity and parameter from the ConfirmContinueListener that created it, hides the progress
 * indicator when the request ends and passes a successful result to showContinueResultDialog.
 */
package com.solrabex.eba.ui.history.quickview;

import android.content.Context;

import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ContinueProcessItem;

class ContinueResultCallback extends ProgressCallback<ContinueProcessItem> {

    final ConfirmContinueListener listener;

    ContinueResultCallback(ConfirmContinueListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        AppHelper.getInstance(listener.activity).dismissProgress();
    }

    @Override
    public void onSuccess(ContinueProcessItem item) {
        listener.activity.showContinueResultDialog(listener.parameter, item);
    }
}
