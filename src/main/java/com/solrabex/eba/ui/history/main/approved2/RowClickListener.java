/*
 * Handles taps and long presses on rows of NotificationListFragment, reading the fragment's items
 * list by the touched position. A tap serializes the item with Gson and opens
 * HistoryWorkflowQuickViewActivity with it, its ids, a type value and listing flags. A long press
 * shows a confirmation dialog whose confirm button hands the same position to
 * DeleteConfirmListener.
 */
package com.solrabex.eba.ui.history.main.approved2;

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

class RowClickListener implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {

    final NotificationListFragment fragment;

    RowClickListener(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        ProcessItem requestItem = fragment.items.get(position);

        Intent intent = new Intent(fragment.getActivity(), HistoryWorkflowQuickViewActivity.class);
        Gson gson = new Gson();
        String processItem = gson.toJson(requestItem);
        intent.putExtra("ProcessItem", processItem);
        intent.putExtra("ProcessID", requestItem.ProcessId);
        intent.putExtra("RequestID", requestItem.RequestId);
        intent.putExtra("WorkflowItemType", 2);
        intent.putExtra("IsShowListing", true);
        intent.putExtra("ItemIndex", position);

        // Before launching, the current activity is stored in the application's object store under
        // the key "HistoryWorkflowManagementActivity", so code reading that key gets this
        // fragment's host.
        EbaApplication.putStoredObject("HistoryWorkflowManagementActivity", this.fragment.getActivity());

        new ActivityLauncher(this.fragment.getActivity(), intent, false, true, AppConstants.STATE_11).execute();
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
        // All dialog texts come from LanguageManager by key with a fallback string. Cancel only
        // dismisses the dialog. Confirm gets a DeleteConfirmListener holding this listener and the
        // position captured at long-press time, not the position at the moment of confirmation.
        new SweetAlertDialog(fragment.getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi" + "\u011F" + "inizden_eminmisiniz"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new DeleteConfirmListener(this, position))
                .show();
    }
}
