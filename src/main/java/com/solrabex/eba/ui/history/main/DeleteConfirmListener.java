/*
 * Runs when the user confirms the delete dialog: it looks up the row at the stored position and
 * sends a showDocument request with that row's process and request ids and a DeleteCallback. It
 * then flags the activity's data as changed and closes the dialog.
 */
package com.solrabex.eba.ui.history.main;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.restApi.models.ProcessItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

class DeleteConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    final RecyclerItemListener listener;
    final int position;

    DeleteConfirmListener(RecyclerItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(SweetAlertDialog dialog) {
        ProcessItem processItem = listener.activity.adapter.items.get(position);
        ProcessApi.getInstance(listener.activity).showDocument(processItem.ProcessId, processItem.RequestId, new DeleteCallback(this, listener.activity));
        listener.activity.markDataChanged();
        dialog.dismissWithAnimation();
    }
}
