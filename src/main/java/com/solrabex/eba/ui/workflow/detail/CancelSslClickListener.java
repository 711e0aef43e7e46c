/*
 * Cancel action of the SSL error dialog: it closes the dialog, cancels the pending load through
 * the handler, shows the document-not-found URL and marks the activity's load as failed.
 */
package com.solrabex.eba.ui.workflow.detail;

import com.solrabex.eba.helpers.AppHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

class CancelSslClickListener implements SweetAlertDialog.OnSweetClickListener {

    final SslErrorDialogTask task;

    CancelSslClickListener(SslErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        task.handler.cancel();
        task.view.stopLoading();
        task.view.loadUrl(AppHelper.getInstance(task.client.activity).getDocumentNotFoundUrl());
        task.client.activity.loadFailed = true;
    }
}
