/*
 * Runnable posted to the UI thread by DocumentWebViewClient.onReceivedSslError. It shows a
 * translated error dialog whose confirm button goes to SslProceedListener and whose cancel button
 * goes to SslCancelListener. The handler and view are kept so those listeners can answer the
 * pending load. The fragment and activity are reached through the client.
 */
package com.solrabex.eba.ui.workflow.detail.document;

import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.solrabex.eba.api.LanguageManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

class SslErrorDialogTask implements Runnable {

    /**
     * Gives the listeners access to the fragment, for its activity and its loadFailed flag.
     */
    final DocumentWebViewClient client;
    final SslErrorHandler handler;
    final WebView view;

    SslErrorDialogTask(DocumentWebViewClient client, SslErrorHandler handler, WebView view) {
        this.client = client;
        this.handler = handler;
        this.view = view;
    }


    @Override
    public void run() {
        new SweetAlertDialog(client.fragment.activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1700174", "ssl_error"))
                .setContentText(LanguageManager.getInstance().translate("1700175", "ssl_devam_etmek_istiyormusunuz"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .setConfirmClickListener(new SslProceedListener(this))
                .setCancelText(LanguageManager.getInstance().translate("1700196", "hayır"))
                .setCancelClickListener(new SslCancelListener(this))
                .show();
    }
}
