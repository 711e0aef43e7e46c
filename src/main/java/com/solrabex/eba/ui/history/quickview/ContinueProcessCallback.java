/*
 * Response handler for continuing a flow through the event with Id 0, created by handleEventClick.
 * onFinish hides the progress indicator shown before the request. onSuccess lets MobileSignManager
 * judge the result and, only when it returns true, reloads the event buttons for the same panel
 * and process item on the UI thread through ReloadEventsTask. The page therefore stays open
 * instead of showing the result dialog.
 */
package com.solrabex.eba.ui.history.quickview;

import android.content.Context;
import android.widget.LinearLayout;

import com.solrabex.eba.api.MobileSignManager;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;

class ContinueProcessCallback extends ProgressCallback<ContinueProcessItem> {
    final HistoryWorkflowQuickViewActivity activity;
    final ContinueProcessParameter parameter;
    final LinearLayout layout;
    final ProcessItem item;

    ContinueProcessCallback(HistoryWorkflowQuickViewActivity activity, Context context, ContinueProcessParameter parameter, LinearLayout layout, ProcessItem item) {
        super(context);

        this.activity = activity;
        this.parameter = parameter;
        this.layout = layout;
        this.item = item;
    }

    @Override
    public void onFinish() {
        AppHelper.getInstance(activity).dismissProgress();
    }

    @Override
    public void onSuccess(ContinueProcessItem item) {
        boolean result = MobileSignManager.getInstance(activity).handleContinueResult(parameter, item);

        if (result) {

            activity.runOnUiThread(new ReloadEventsTask(this));
        }
    }
}
