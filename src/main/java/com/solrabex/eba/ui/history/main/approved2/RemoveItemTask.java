/*
 * Runs on the UI thread after the request started from the confirm dialog succeeds. It removes the
 * row at the confirmed position from the adapter. If that empties the list, it resets and reloads
 * from page 0, and it asks the host to refresh its tab counts when the host is a
 * HistoryWorkflowManagementActivity.
 */
package com.solrabex.eba.ui.history.main.approved2;

import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;

class RemoveItemTask implements Runnable {
    final DeleteCallback deleteCallback;

    RemoveItemTask(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        deleteCallback.confirmListener.rowClickListener.fragment.adapter.removeAt(deleteCallback.confirmListener.position);

        if (deleteCallback.confirmListener.rowClickListener.fragment.adapter.getItemCount() == 0) {
            deleteCallback.confirmListener.rowClickListener.fragment.refresh(true);
        }

        if (deleteCallback.confirmListener.rowClickListener.fragment.getActivity() != null &&
                deleteCallback.confirmListener.rowClickListener.fragment.getActivity() instanceof HistoryWorkflowManagementActivity) {
            ((HistoryWorkflowManagementActivity) deleteCallback.confirmListener.rowClickListener.fragment.getActivity()).refreshTabCounts();
        }
    }
}
