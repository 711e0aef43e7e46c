/*
 * Handles taps on history rows. A short tap opens the quick view with the row and request code
 * STATE_11, which the activity's onActivityResult checks. A long tap shows a confirmation dialog
 * whose confirm button hands the row position to DeleteConfirmListener.
 */
package com.solrabex.eba.ui.history.main;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.history.quickview.HistoryWorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

class RecyclerItemListener implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {
    /**
     * Used to reach the adapter's items and as the context for intents and dialogs;
     * DeleteConfirmListener reaches the activity through this field.
     */
    final HistoryNotificationListActivity activity;

    RecyclerItemListener(HistoryNotificationListActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(RecyclerView parent, View clickedView, final int position) {
        // The position indexes the adapter's list directly; the row is passed both as Gson JSON
        // and as separate ids together with its list position.
        ProcessItem processItem = activity.adapter.items.get(position);
        Intent quickView = new Intent(activity, HistoryWorkflowQuickViewActivity.class);
        quickView.putExtra("ProcessItem",new Gson().toJson(processItem));
        quickView.putExtra("ProcessID", processItem.ProcessId);
        quickView.putExtra("RequestID", processItem.RequestId);
        quickView.putExtra("WorkflowItemType", 2);
        quickView.putExtra("WorkflowListStyle", 1);
        quickView.putExtra("IsShowListing", true);
        quickView.putExtra("ItemIndex", position);
        // The activity instance is put in the application-wide store under this key before the
        // launch.
        EbaApplication.putStoredObject("HistoryNotificationListActivity", activity);
        // Request code STATE_11 links the result back to
        // HistoryNotificationListActivity.onActivityResult.
        ActivityLauncher activityLauncher = new ActivityLauncher(activity, quickView, false, true, AppConstants.STATE_11.intValue());
        activityLauncher.execute();
     }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

        // Each text is resolved through LanguageManager.translate. Cancel only dismisses the
        // dialog, while confirm creates a DeleteConfirmListener holding this listener and the
        // pressed position.
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi\u011finizden_eminmisiniz"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new DeleteConfirmListener(this, position))
                .show();
    }
}
