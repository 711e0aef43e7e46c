/*
 * Hosts one web view that is shared between screens through the static slot
 * EbaApplication.currentWebView, with a toolbar and a progress spinner around it. onCreate either
 * claims the slot for this layout's own view or, if another screen already filled it, marks the
 * view as reused and moves it into this screen's container. setUpWebView then takes one of two
 * paths: a reused view is reloaded and told by script to open the requested path, while a fresh
 * view gets its settings, clients and a load of the URL. The lifecycle overrides pause, resume and
 * reattach the shared view, and onDestroy empties the slot only when this screen created the view.
 */
package com.solrabex.eba.ui.general.webbrowser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.components.eba.EbaWebView;
import com.solrabex.eba.helpers.AppHelper;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import org.json.JSONObject;

public class WebBrowserActivity extends BaseActivity implements EbaWebView.WebViewCallback{

    private RelativeLayout webViewContainer;
    private String url;
    private CircleProgressBar progressBar;
    /**
     * Set in onCreate when the shared slot was already filled. It selects the short path in
     * setUpWebView and stops onDestroy from clearing the slot.
     */
    public boolean webViewReused = false;

    //region HELPERS
    private void slideBackInWebView(){
        // Asks the page's own script to step back instead of closing this screen. It does nothing
        // when the slot is empty.
        if (EbaApplication.currentWebView != null)
            EbaApplication.currentWebView.loadUrl("javascript:slideBackForMobile()");
    }

    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hands the URL to whichever app handles a view intent. Only the URL is used, and the other
     * download details are ignored. If no app can handle the intent, startActivity throws
     * ActivityNotFoundException.
     */
    private void openInExternalApp(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    //endregion

    //region EVENTS
    private void onNavigationClick(View view) {
        finish();
    }
    //endregion

    //region OVERRIDES AND IMPLEMENTS
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and becomes an in-page back step, so it is not passed on
        // to the base handling. Leaving the screen goes through the toolbar's navigation button,
        // which calls finish.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            slideBackInWebView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the shared view first.
        EbaWebView webView = EbaApplication.currentWebView;
        if(webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Pauses the shared view together with this screen. onResume below makes the matching
        // resume call.
        WebView webView = EbaApplication.currentWebView;
        if(webView != null)
            webView.onPause();

        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        WebView webView = EbaApplication.currentWebView;
        if(webView != null) {
            // A browser screen opened above this one may have moved the shared view into its own
            // container; it comes back here.
            if(webView.getParent() != webViewContainer && url != null && url.length() > 0) {
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise. A screen opened without a URL never takes the view back.
                if(webView.getParent() != null)
                    ((ViewGroup) webView.getParent()).removeView(webView);
                webViewContainer.addView(webView);
            }
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent){

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser_activity);

        initToolbar();

        // The first screen claims its layout's web view for the static slot. Later screens keep
        // the existing instance and mark it reused, and their own layout view is left unused.
        if(EbaApplication.currentWebView != null)
            webViewReused = true;
        else
            EbaApplication.currentWebView = (EbaWebView) findViewById(R.id.webView);

        webViewContainer = (RelativeLayout) findViewById(R.id.pnlWebView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Without a non-empty "Url" extra, the attach and setUpWebView steps below are skipped.
        url = getIntent().getStringExtra("Url");

        if(url != null && url.length() > 0) {
            // Same detach-then-add step as in onResume, because the shared view still sits in the
            // previous screen's container.
            if(webViewReused && EbaApplication.currentWebView != null){
                if (EbaApplication.currentWebView.getParent() != null)
                    ((ViewGroup) EbaApplication.currentWebView.getParent()).removeView(EbaApplication.currentWebView);

                webViewContainer.addView(EbaApplication.currentWebView);
            }

            setUpWebView();
        }
    }

    @Override
    public void onDestroy(){
        // Clearing the slot makes the next onCreate treat the view as new and apply the full
        // configuration. A screen that reused the view leaves it to the screen that created it.
        if(EbaApplication.currentWebView != null && !webViewReused)
            EbaApplication.currentWebView = null;

        super.onDestroy();
    }
    //endregion

    //region WEBVIEW METHODS
    private void setUpWebView(){
        // Reused path. The view reloads, and then window.singlePageOpen receives a JSON object
        // whose path is quoted by JSONObject.quote. For example, /docs/1 gives
        // {"encode":"true","path":"/docs/1"}, and embedded quotes come out escaped. The view's
        // clients still refer to the screen that configured it, so this screen's spinner is hidden
        // on a fixed 200 ms timer instead.
        if (webViewReused && EbaApplication.currentWebView != null) {
            EbaApplication.currentWebView.reload();
            String jsonData = "{" + "\"encode\":\"true\"," + "\"path\":" + JSONObject.quote(url) + "}";
            EbaApplication.currentWebView.evaluateJavascript("window.singlePageOpen(" + jsonData + ")", null);

            new Handler().postDelayed(() -> {
                hideProgressBar();
            }, 200);

            return;
        }

        // Fresh path. These settings stay on the view, so every later screen that reuses it
        // inherits them without running this block again.
        WebSettings settings = EbaApplication.currentWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess( true );
        settings.setCacheMode( WebSettings.LOAD_DEFAULT );

        EbaApplication.currentWebView.setMixedContentAllowed(true);
        EbaApplication.currentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        EbaApplication.currentWebView.setScrollbarFadingEnabled(false);
        EbaApplication.currentWebView.clearCache(false);
        EbaApplication.currentWebView.clearFormData();
        EbaApplication.currentWebView.loadUrl(url);

        // Spinner visibility follows page start and finish. A load error or an SSL error replaces
        // the page with the app's not-found document URL.
        EbaApplication.currentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
            }

            // Older error signature, which the system uses below API 23. The request-based
            // overload below handles newer versions.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl(AppHelper.getInstance(WebBrowserActivity.this).getDocumentNotFoundUrl());
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images or scripts are ignored. Only a
                // main-frame failure swaps in the not-found page.
                if (!request.isForMainFrame())
                    return;
                view.stopLoading();
                view.loadUrl(AppHelper.getInstance(WebBrowserActivity.this).getDocumentNotFoundUrl());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                view.stopLoading();
                view.loadUrl(AppHelper.getInstance(WebBrowserActivity.this).getDocumentNotFoundUrl());
            }
        });

        EbaApplication.currentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                onConsoleMessage(consoleMessage.message(),
                        consoleMessage.lineNumber(), consoleMessage.sourceId());

                // A console error whose text contains singlePageClear empties the shared slot. The
                // next screen's onCreate then takes its own layout view and runs the full
                // configuration.
                if(consoleMessage.messageLevel().name().equals("ERROR")){
                    if(consoleMessage.message().contains("singlePageClear"))
                        EbaApplication.currentWebView = null;
                }

                return super.onConsoleMessage(consoleMessage);
            }

            // Script alerts are confirmed at once and reported as handled, so no dialog appears
            // and the page's script carries on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }
        });

        // Every download request is routed to an external app through openInExternalApp.
        EbaApplication.currentWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            openInExternalApp(url, userAgent, contentDisposition, mimeType, contentLength);
        });
    }
    //endregion

    //region EVENT MANAGEMENT
    private void initToolbar(){
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from LanguageManager, with the second argument as fallback text.
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701155", "detay"));
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }
    //endregion
}
