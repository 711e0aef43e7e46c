/*
 * Connects the shared WebView's page loads to DocumentTabFragment. It shows the refresh indicator
 * while a page loads and hides it when loading ends. A failed main-frame load is replaced by the
 * document-not-found URL and sets loadFailed. SSL errors are passed to SslErrorDialogTask on the
 * UI thread, and every link opens inside the same WebView.
 */
package com.solrabex.eba.ui.workflow.detail.document;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrabex.eba.helpers.AppHelper;

class DocumentWebViewClient extends WebViewClient {

    final DocumentTabFragment fragment;

    DocumentWebViewClient(DocumentTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        fragment.swipeRefreshLayout.setRefreshing(false);
        // After the first finished page, pull-to-refresh stays disabled.
        fragment.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        fragment.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        view.stopLoading();

        view.loadUrl(AppHelper.getInstance(fragment.activity).getDocumentNotFoundUrl());

        fragment.loadFailed = true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures replace the page; failed sub-resources such as images are
        // ignored.
        if (!request.isForMainFrame()) return;

        view.stopLoading();

        view.loadUrl(AppHelper.getInstance(fragment.activity).getDocumentNotFoundUrl());

        fragment.loadFailed = true;

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // The load waits on the handler until the user picks an option in the dialog.
        fragment.activity.runOnUiThread(new SslErrorDialogTask(this, handler, view));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing it to another app.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true; // then it is not handled by default action
    }
}
