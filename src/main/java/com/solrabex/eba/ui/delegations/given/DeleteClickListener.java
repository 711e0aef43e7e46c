/*
 * Handles the delete button of one given-delegation row by asking for confirmation in a warning
 * dialog. The cancel button only closes the dialog. The confirm button hands over to
 * ConfirmClickListener, which reads the adapter and item stored here to send the delete.
 */
package com.solrabex.eba.ui.delegations.given;

import android.view.View;

import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.restApi.models.DelegationGivenItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

class DeleteClickListener implements View.OnClickListener {
    final GivenDelegationsFragment.DelegationGivenAdapter adapter;
    final DelegationGivenItem item;

    /**
     * One instance is made per bind, tying the button to the item shown in that row at that
     * moment.
     */
    DeleteClickListener(GivenDelegationsFragment.DelegationGivenAdapter adapter, final DelegationGivenItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        new SweetAlertDialog(adapter.fragment.getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                .setContentText(LanguageManager.getInstance().translate("1100372", "siliniyor"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new ConfirmClickListener(this))
                .show();

    }
}
