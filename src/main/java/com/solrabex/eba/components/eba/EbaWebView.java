/*
 * A WebView that passes page, URL, title, error and download events both to whatever client or
 * listener a caller installs and to a WebViewCallback. The overridden setters wrap every
 * WebViewClient, WebChromeClient and DownloadListener before handing it to the platform, so events
 * reach the callback even if a caller replaces a client after setup. When the caller's chrome
 * client does not handle a page's file input, the view opens a system picker from the host
 * activity itself. It keeps the page's pending file callback until the host forwards the picker
 * result through onActivityResult.
 */
package com.solrabex.eba.components.eba;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page, title, url and download events to a {@link WebViewCallback}. Clients
 * and download listeners set later by callers are wrapped, so the callback keeps receiving events
 * and file inputs keep working whatever client is installed.
 */
public class EbaWebView extends WebView {

    /**
     * The request code that the picker is started with. The host must pass it through
     * onActivityResult unchanged, or the result is ignored.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0xEBA;

    /**
     * Set by setup. When it is null, the file picker falls back to the view's context if that is
     * an Activity.
     */
    private Activity activity;
    /**
     * Starts as an implementation whose methods do nothing, so the forwarding clients can call it
     * before setup without a null check.
     */
    private WebViewCallback callback = new WebViewCallback() { };
    /**
     * The file-input callback still waiting for a picker result, or null when none is waiting. At
     * most one is held at a time.
     */
    private ValueCallback<Uri[]> pendingFileCallback;

    public EbaWebView(Context context) {
        super(context);
    }

    public EbaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null callback keeps the one already set. The clients and the null listener go through the
     * overridden setters, so the defaults are wrapped and a download listener that reports to the
     * callback is installed even if the caller never sets one.
     */
    public void setup(Activity activity, WebViewCallback callback) {
        this.activity = activity;
        if (callback != null) {
            this.callback = callback;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setDownloadListener(null);
    }

    public void initialize(Activity activity, WebViewCallback callback) {
        setup(activity, callback);
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Hands the result of the file chooser opened for a page's file input back to the page. The
     * screen that hosts the view forwards its own onActivityResult here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no file input is waiting,
        // are dropped.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || pendingFileCallback == null) {
            return;
        }
        // A cancelled picker or missing data leaves this null, which tells the page that no file
        // was chosen.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multiple selection arrives as ClipData; three picked files, for example, give an
            // array of three URIs. A single pick arrives through getData instead.
            if (data.getClipData() != null) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // Answered once and then cleared, so a repeated result with the same request code reaches
        // nothing.
        pendingFileCallback.onReceiveValue(result);
        pendingFileCallback = null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A null client is replaced by a plain one, so the wrapper never has to check its
        // delegate. Each call installs a new wrapper in place of the old one rather than nesting
        // them.
        super.setWebViewClient(new ForwardingViewClient(client != null ? client : new WebViewClient()));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(new ForwardingChromeClient(client != null ? client : new WebChromeClient()));
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        // Every download first reaches both callback methods, with the same data in different
        // argument orders, and only then the caller's listener, if one was given.
        super.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Derives a file name from the URL, the Content-Disposition header and the MIME type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            callback.onDownloadRequested(url, fileName, mimeType, contentLength, contentDisposition, userAgent);
            callback.onDownload(url, userAgent, contentDisposition, contentLength, mimeType, fileName);
            if (listener != null) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    private boolean startFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        // With no Activity available, it returns false, leaving the pending callback untouched and
        // the request unhandled.
        Activity host = activity != null ? activity : (getContext() instanceof Activity ? (Activity) getContext() : null);
        if (host == null) {
            return false;
        }
        // An earlier request that was never answered gets null before it is replaced, so that page
        // input is not left waiting.
        if (pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(null);
        }
        pendingFileCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Multiple selection is allowed only when the page's input asks for MODE_OPEN_MULTIPLE.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params != null && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        try {
            host.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no app can handle the intent, the pending callback is cleared and false is
            // returned, so the request counts as not handled.
            pendingFileCallback = null;
            return false;
        }
    }

    /**
     * Each override calls the wrapped client first and then the callback, and returns the wrapped
     * client's answer where there is one.
     */
    private class ForwardingViewClient extends WebViewClient {
        private final WebViewClient client;

        ForwardingViewClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
            callback.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            callback.onPageFinished(url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
            callback.onUrlChanged(url);
        }

        /**
         * The older error overload reports every error. The newer one below reports main-frame
         * errors only.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
            callback.onPageError(errorCode, description, failingUrl);
            callback.onError(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
            // Failed sub-resources such as images still reach the wrapped client but are not
            // reported to the callback.
            if (request.isForMainFrame()) {
                // getDescription returns a CharSequence, so it is turned into a String for the
                // callback.
                String description = String.valueOf(error.getDescription());
                callback.onPageError(error.getErrorCode(), description, request.getUrl().toString());
                callback.onError(error.getErrorCode(), description, request.getUrl().toString());
            }
        }

        /**
         * SSL errors go only to the wrapped client; the callback hears nothing of them.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        /**
         * The callback is told before the wrapped client decides, so it hears about loads that the
         * client then cancels as well.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            notifyUrlLoading(url);
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            notifyUrlLoading(request.getUrl().toString());
            return client.shouldOverrideUrlLoading(view, request);
        }

        private void notifyUrlLoading(String url) {
            callback.onUrlLoading(url);
            // Any scheme outside the listed ones counts as external. A URL such as "tel:123"
            // reaches onExternalPageRequest, while an https or data URL does not.
            if (!URLUtil.isNetworkUrl(url) && !URLUtil.isAssetUrl(url) && !URLUtil.isFileUrl(url)
                    && !URLUtil.isJavaScriptUrl(url) && !URLUtil.isDataUrl(url) && !URLUtil.isAboutUrl(url)) {
                callback.onExternalPageRequest(url);
            }
        }
    }

    /**
     * Only titles and file choosers involve this view. Progress, console messages and JavaScript
     * dialogs go to the wrapped client alone.
     */
    private class ForwardingChromeClient extends WebChromeClient {
        private final WebChromeClient client;

        ForwardingChromeClient(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            client.onReceivedTitle(view, title);
            callback.onTitleReceived(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            client.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return client.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return client.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return client.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return client.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // The built-in picker runs only when the wrapped client returns false; a plain
            // WebChromeClient returns false here.
            return client.onShowFileChooser(view, filePathCallback, params) || startFileChooser(filePathCallback, params);
        }
    }

    /**
     * Page events of an {@link EbaWebView}; implement only the ones needed.
     */
    public interface WebViewCallback {
        default void onPageStarted(String url, Bitmap favicon) { }

        default void onPageFinished(String url) { }

        /**
         * Each page error triggers this and onError in turn, with the same arguments.
         */
        default void onPageError(int errorCode, String description, String failingUrl) { }

        default void onError(int errorCode, String description, String failingUrl) { }

        default void onExternalPageRequest(String url) { }

        default void onUrlChanged(String url) { }

        default void onUrlLoading(String url) { }

        default void onTitleReceived(String title) { }

        /**
         * Called for every download, just before onDownload, which gets the guessed file name as
         * its last argument.
         */
        default void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) { }

        default void onDownload(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String contentDescription) { }

        default void onCustomEvent(int eventId, String eventName, String eventData) { }
    }
}
