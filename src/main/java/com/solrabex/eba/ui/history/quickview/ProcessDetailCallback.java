/*
 * Response handler for the events request that loadProcessEvents makes for one page. It always
 * hides the progress indicator when the request ends. A non-empty process list is drawn into the
 * stored panel on the UI thread by ProcessEventsTask. An empty list shows the already-owned alert
 * only when another user owns the flow, and otherwise leaves the panel unchanged.
 */
package com.solrabex.eba.ui.history.quickview;

import android.content.Context;
import android.widget.LinearLayout;

import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.OwnedStatusItem;

class ProcessDetailCallback extends ProgressCallback<AllProcessItem> {

    final HistoryWorkflowQuickViewActivity activity;
    final LinearLayout layout;

    ProcessDetailCallback(HistoryWorkflowQuickViewActivity activity, Context context, LinearLayout layout) {
        super(context);

        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onFinish() {
        AppHelper.getInstance(activity).dismissProgress();
    }

    @Override
    public void onSuccess(AllProcessItem allProcessItem) {

        if (allProcessItem.Processes.size() > 0) {
            activity.runOnUiThread(new ProcessEventsTask(this, allProcessItem));
        } else {
            if (allProcessItem.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) {
                activity.showOwnedAlert(allProcessItem.OwnedById);
            }
        }
    }
}
