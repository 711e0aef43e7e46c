/*
 * Handles the confirm button of the SSL dialog by dismissing it and calling proceed on the
 * handler, so the WebView keeps loading despite the certificate error.
 */
package com.solrabex.eba.ui.workflow.detail.document;

import cn.pedant.SweetAlert.SweetAlertDialog;

class SslProceedListener implements SweetAlertDialog.OnSweetClickListener {

    final SslErrorDialogTask task;

    SslProceedListener(SslErrorDialogTask task) {
        this.task = task;
    }


    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        task.handler.proceed();
    }
}
