/*
 * Confirm action of the SSL error dialog: it closes the dialog and tells the pending SSL handler
 * to go on with the load.
 */
package com.solrabex.eba.ui.workflow.detail;

import cn.pedant.SweetAlert.SweetAlertDialog;

class ProceedSslClickListener implements SweetAlertDialog.OnSweetClickListener {

    final SslErrorDialogTask task;

    ProceedSslClickListener(SslErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        task.handler.proceed();
    }
}
