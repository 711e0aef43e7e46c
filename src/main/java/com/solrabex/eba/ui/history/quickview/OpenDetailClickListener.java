/*
 * Click handler for the display button on a quick-view page; it opens WorkflowDetailActivity for
 * one process. The item is passed as JSON together with its process and request ids, with tab 0
 * selected. The launch uses request code AppConstants.STATE_11, so the quick view's
 * onActivityResult also finishes when the detail screen returns RESULT_OK.
 */
package com.solrabex.eba.ui.history.quickview;

import android.content.Intent;
import android.view.View;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.google.gson.Gson;

class OpenDetailClickListener implements View.OnClickListener {

    final ProcessEventsTask task;
    final ProcessItem item;

    OpenDetailClickListener(ProcessEventsTask task, ProcessItem item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(task.detailCallback.activity, WorkflowDetailActivity.class);
        intent.putExtra("ProcessItem", new Gson().toJson(item));
        intent.putExtra("ProcessID", item.ProcessId);
        intent.putExtra("RequestID", item.RequestId);
        intent.putExtra("SelectedTab", 0);

        ActivityLauncher launcher = new ActivityLauncher(task.detailCallback.activity, intent, false, true, AppConstants.STATE_11);
        launcher.execute();
    }
}
