/*
 * Runs the form screen's spinner from page load events and keeps every link inside the same
 * WebView. On a load error it shows the app's document-not-found URL and sets the activity's
 * loadFailed flag; the newer error callback does this only for the main frame. SSL errors go to a
 * dialog task on the UI thread, which later has the handler proceed or cancel.
 */
package com.solrabex.eba.ui.workflow.detail;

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

class ActivityWebViewClient extends WebViewClient {

    final WorkFlowEventFormDetailActivity activity;

    ActivityWebViewClient(WorkFlowEventFormDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The first finished page turns pull-to-refresh off, so the spinner only reports loading
        // and a swipe never reloads.
        activity.swipeRefresh.setRefreshing(false);
        activity.swipeRefresh.setEnabled(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
        v.stopLoading();
        v.loadUrl(AppHelper.getInstance(activity).getDocumentNotFoundUrl());
        activity.loadFailed = true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts are ignored, so one broken asset does not
        // replace the whole form.
        if (!request.isForMainFrame()) return;
        view.stopLoading();
        view.loadUrl(AppHelper.getInstance(activity).getDocumentNotFoundUrl());
        activity.loadFailed = true;
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // The handler is held by the task until the user answers the dialog.
        this.activity.runOnUiThread(new SslErrorDialogTask(this, handler, view));
    }
}
