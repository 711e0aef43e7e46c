/*
 * Handles the cancel button of the SSL dialog. It dismisses the dialog, refuses the certificate,
 * stops the load and shows the document-not-found page. It also sets loadFailed, the same result
 * as a main-frame load error.
 */
package com.solrabex.eba.ui.workflow.detail.document;

import com.solrabex.eba.helpers.AppHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

class SslCancelListener implements SweetAlertDialog.OnSweetClickListener {

    final SslErrorDialogTask task;

    SslCancelListener(SslErrorDialogTask task) {
        this.task = task;
    }


    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        task.handler.cancel();
        task.view.stopLoading();
        task.view.loadUrl(AppHelper.getInstance(task.client.fragment.activity).getDocumentNotFoundUrl());
        task.client.fragment.loadFailed = true;
    }
}
