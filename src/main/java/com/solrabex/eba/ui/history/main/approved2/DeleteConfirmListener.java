/*
 * Runs when the user presses confirm in the long-press dialog. It takes the process item at the
 * stored position from the fragment's items and sends ProcessApi.showDocument with that item's
 * process and request ids. A DeleteCallback then removes the row on success.
 */
package com.solrabex.eba.ui.history.main.approved2;

import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.restApi.models.ProcessItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

class DeleteConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    final RowClickListener rowClickListener;
    final int position;

    DeleteConfirmListener(RowClickListener rowClickListener, int position) {
        this.rowClickListener = rowClickListener;
        this.position = position;
    }

    @Override
    public void onClick(SweetAlertDialog sDialog) {
        ProcessItem requestItem = rowClickListener.fragment.items.get(position);
        ProcessApi.getInstance(rowClickListener.fragment.getActivity()).showDocument(requestItem.ProcessId, requestItem.RequestId, new DeleteCallback(this, rowClickListener.fragment.getActivity()));
        // The dialog closes right after the request is sent, without waiting for the reply; the
        // row disappears only later, when DeleteCallback's onSuccess posts the removal.
        sDialog.dismissWithAnimation();
    }
}
