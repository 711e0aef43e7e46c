/*
 * Runs the confirm step of deleting a given delegation. It shows a progress overlay, then sends
 * the delete request for the item held by the DeleteClickListener that opened the dialog, passing
 * a DeleteCallback that later clears the overlay and closes the dialog.
 */
package com.solrabex.eba.ui.delegations.given;

import com.solrabex.eba.api.DelegationManager;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.AppHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

class ConfirmClickListener implements SweetAlertDialog.OnSweetClickListener {
    /**
     * Link back to the row's listener, which supplies the delegation id and, through its adapter,
     * the fragment and activity.
     */
    final DeleteClickListener deleteListener;

    ConfirmClickListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(SweetAlertDialog sDialog) {
        AppHelper.getInstance(deleteListener.adapter.fragment.getActivity()).showProgress(
                LanguageManager.getInstance().translate("1100372","siliniyor"),
                LanguageManager.getInstance().translate("1100373","lutfen_bekleyin")
        );
        DelegationManager
                .getInstance(deleteListener.adapter.fragment.getActivity())
                .deleteDelegation(deleteListener.item.id, new DeleteCallback(this, deleteListener.adapter.fragment.getActivity(), sDialog));
    }
}
