/*
 * Shows the documents of one workflow request in a single WebView kept in the static
 * EbaApplication.mainWebView, which outlives this fragment so that a later instance can reuse it.
 * initData reads the request and process ids, onCreateView either marks the shared WebView as
 * reused or installs the layout's own, and initViews moves a reused WebView into the swipe layout.
 * loadData waits 100 ms and calls loadDocuments, which fetches the document list and runs
 * setupWebView on the UI thread. setupWebView builds tabs, registers the "Android" bridge and
 * opens the first document. The page answers through WebAppInterface, and the fragment sends it
 * commands as javascript: URLs.
 */
package com.solrabex.eba.ui.workflow.detail.document;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaWebView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllDocumentsItem;
import com.solrabex.eba.restApi.models.DocumentItem;
import com.solrabex.eba.ui.login.LoginQRCodeActivity;
import com.solrabex.eba.ui.workflow.action.WorkflowActionDialog;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.google.android.material.tabs.TabLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The WebViewCallback methods here are empty; page events are handled by the WebViewClient and
 * WebChromeClient installed in setupWebView.
 */
public class DocumentTabFragment extends BaseFragment implements EbaWebView.WebViewCallback {

    public TabLayout tabLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the arguments in initData or from saved state in initViews, and sent with
     * processId to showDocument in loadDocuments.
     */
    private int requestId;
    private int processId;

    /**
     * Index j holds the label for tab j; it is filled only on the first setupWebView, while
     * initialized is still false.
     */
    private final List<String> tabTitles = new ArrayList<>();
    private AllDocumentsItem allDocuments;

    /**
     * Reset to false on every setupWebView and set to true when the page calls ebaFormIsReady;
     * while true, loadData does not fetch again.
     */
    public boolean formReady = false;
    public boolean initialized = false;
    /**
     * Set in onCreateView when a WebView from an earlier fragment still exists, which selects the
     * shorter setup path that skips reconfiguring settings and clients.
     */
    public boolean webViewReused = false;
    /**
     * Set by DocumentWebViewClient and SslCancelListener when the main page fails or the
     * certificate is refused.
     */
    public boolean loadFailed;
    /**
     * Assigned only in initViews, so the code guards it against null until then.
     */
    WorkflowDetailActivity activity = null;

    /**
     * Set when the page calls clearWebView; onPause then clears the page and drops the shared
     * reference.
     */
    public boolean clearOnPause = false;

    /**
     * Posts the menu update to the UI thread, so it works whichever thread calls it.
     */
    private void refreshActivity() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateMenuVisibility();
                }
            });
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Precondition: allDocuments is set and not empty, which loadDocuments checks before calling
     * this.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView(){

        // Tabs are built only on the first call; later calls keep the tabs made the first time.
        if(!initialized) {
            tabLayout = getView().findViewById(R.id.tabs);

            // With only one document, no tabs are added and only the WebView shows it.
            if (allDocuments.Documents.size() > 1) {

                tabLayout.setVisibility(View.VISIBLE);

                int i = 0;

                for (DocumentItem item : allDocuments.Documents) {

                    tabLayout.addTab(tabLayout.newTab());
                    // The tab label is the valueField of the document's first public field, so
                    // every document needs at least one. A null value becomes the text "null"
                    // through String.valueOf.
                    tabTitles.add(i, String.valueOf(allDocuments.Documents.get(i).publicFields.get(0).valueField));
                    i++;
                }

                // Second pass over the same tabs: a custom view with label tabTitles[j] is
                // inflated for each tab. For example, 3 documents give tabs 0 to 2.
                for (int j = 0; j < tabLayout.getTabCount(); j++) {

                    TabLayout.Tab tab = tabLayout.getTabAt(j);

                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout._view_workflow_custom_text_tab, tabLayout, false);

                    TextView tabTextView = relativeLayout.findViewById(R.id.tab_text);
                    tabTextView.setText(tabTitles.get(j));
                    tab.setCustomView(relativeLayout);
                }

                // Tabs were added in list order, so a tab's position is the index of its document.
                // Selecting a tab loads that document's link directly.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (EbaApplication.mainWebView != null) {
                            EbaApplication.mainWebView.loadUrl(allDocuments.Documents.get(tab.getPosition()).linkField);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }

        // The form counts as not ready until the new page calls ebaFormIsReady again.
        formReady = false;

        refreshActivity();

        // Reused WebView: its settings and clients remain from the earlier setup. Only the bridge
        // is replaced with one bound to the current activity; an added or removed JavaScript
        // interface takes effect on the next page load, hence the reloads. The already loaded page
        // is then asked to open the first document.
        if(webViewReused && EbaApplication.mainWebView != null){
            EbaApplication.mainWebView.removeJavascriptInterface("Android");
            EbaApplication.mainWebView.reload();
            EbaApplication.mainWebView.addJavascriptInterface(new WebAppInterface(activity), "Android");
            EbaApplication.mainWebView.reload();

            // Builds a JSON literal such as {"encode":"true","path":"<link>"}, with the first
            // document's link placed in it as is.
            String data = "{\"encode\":\"true\",\"path\":\"" + allDocuments.Documents.get(0).linkField + "\"}";

            EbaApplication.mainWebView.loadUrl("javascript:window.singlePageOpen("+data+")");
        }
        else{

            // First WebView for this process: the bridge is registered, then settings, clients and
            // download handling are configured before the first document loads.
            if(EbaApplication.mainWebView != null){
                EbaApplication.mainWebView.removeJavascriptInterface("Android");
                EbaApplication.mainWebView.reload();
                EbaApplication.mainWebView.addJavascriptInterface(new WebAppInterface(activity), "Android");
                EbaApplication.mainWebView.reload();

                WebSettings webSettings = EbaApplication.mainWebView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                EbaApplication.mainWebView.setMixedContentAllowed(true);

                EbaApplication.mainWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                EbaApplication.mainWebView.setScrollbarFadingEnabled(false);

                // Passing false clears only the in-memory cache, not files on disk.
                EbaApplication.mainWebView.clearCache(false);
                EbaApplication.mainWebView.clearFormData();

                // This client drives the swipe refresh indicator, replaces failed pages and shows
                // the SSL dialog.
                EbaApplication.mainWebView.setWebViewClient(new DocumentWebViewClient(this));
                EbaApplication.mainWebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        super.onConsoleMessage(message, lineNumber, sourceID);
                        Log.d(getClass().getCanonicalName(), "message " + message + "   :::line number " + lineNumber + "   :::source id " + sourceID);
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());

                        // A console error from singlePageClear drops the shared reference, so the
                        // next onCreateView takes a fresh WebView from its layout instead of
                        // reusing this one.
                        if(consoleMessage.messageLevel().name().equals("ERROR")) {
                            if (consoleMessage.message().contains("singlePageClear")) {
                                EbaApplication.mainWebView = null;
                            }
                        }
                        return super.onConsoleMessage(consoleMessage);
                    }

                    // Shows page alerts as a native dialog. Returning true means the app settles
                    // the JsResult, which each button does through confirm or cancel.
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle(view.getTitle());
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.cancel();
                            }
                        });
                        builder.show();
                        return true;
                    }

                    // Every confirm() in the page is accepted at once, with no dialog, so it
                    // returns true in JavaScript.
                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message,
                                               JsResult result) {
                        result.confirm();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message,
                                              String defaultValue, JsPromptResult result) {
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                });

                // Hands downloads to any app that can view the URL. If startActivity throws, for
                // example when no app matches, a translated warning dialog is shown instead.
                EbaApplication.mainWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {

                            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                                    .setContentText(LanguageManager.getInstance().translate("1700181", "neden_giriniz"))
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    }
                });

                EbaApplication.mainWebView.loadUrl(allDocuments.Documents.get(0).linkField);
            }
        }

        // Marks setup as done, so later calls, such as after a refetch, skip rebuilding the tabs.
        initialized = true;
    }

    /**
     * The "RequestId" and "ProcessId" keys must match those read in initData and written in
     * onSaveInstanceState.
     */
    public static DocumentTabFragment newInstance(int mRequestId, int mProcessId) {

        DocumentTabFragment fragment = new DocumentTabFragment();

        Bundle args = new Bundle();
        args.putInt("RequestId", mRequestId);
        args.putInt("ProcessId", mProcessId);
        fragment.setArguments(args);

        return fragment;
    }

    private class WebAppInterface {
        Context context;

        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void clearWebView() {
            clearOnPause = true;
        }

        /**
         * Passes the process id from the page to the open WorkflowActionDialog tagged
         * "ApproveDialogFragment" and hides the progress indicator. Without that dialog nothing
         * happens. The context is the activity given in setupWebView.
         */
        @JavascriptInterface
        public void continueProcess(int ProcessId) {

            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

            if (fragmentManager != null) {

                WorkflowActionDialog dialog = (WorkflowActionDialog) fragmentManager.findFragmentByTag("ApproveDialogFragment");

                if(dialog != null){
                    AppHelper.getInstance(activity).dismissProgress();
                    dialog.continueProcess(ProcessId);
                }
            }
        }

        /**
         * The page signals that its form has loaded; the flag is set before the menu update is
         * posted, so updateMenuVisibility sees the new value.
         */
        @JavascriptInterface
        public void ebaFormIsReady(){

            formReady = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.updateMenuVisibility();
                }
            });
        }

        /**
         * Starts the QR reader with STATE_10; its result comes back through onActivityResult.
         */
        @JavascriptInterface
        public void openBarcodeReader(){

            Intent intent = new Intent(activity, LoginQRCodeActivity.class);
            new ActivityLauncher(activity,intent,false,true, AppConstants.STATE_10,DocumentTabFragment.this).execute();
        }
    }


    /**
     * The 100 ms delay uses a Handler on the calling thread's looper. A form that is already ready
     * is not fetched again.
     */
    @Override
    public void loadData() {

        if(!formReady) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDocuments();
                }
            }, 100);
        }
    }

    /**
     * The host must be a WorkflowDetailActivity, because of the cast.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        activity = (WorkflowDetailActivity) getActivity();

        if(savedInstanceState == null) {
            swipeRefreshLayout = getView().findViewById(R.id.SwipeRefreshLayout);

            // A view can have only one parent, so the reused WebView is detached from the previous
            // fragment's layout before being added here.
            if (webViewReused) {
                if (EbaApplication.mainWebView != null) {

                    if (EbaApplication.mainWebView.getParent() != null)
                        ((ViewGroup) EbaApplication.mainWebView.getParent()).removeView(EbaApplication.mainWebView);

                    swipeRefreshLayout.addView(EbaApplication.mainWebView);

                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        }
        else{
            // Restore path: the ids come from saved state, and the shared WebView is expected to
            // exist so its state can be restored.
            swipeRefreshLayout = getView().findViewById(R.id.SwipeRefreshLayout);
            requestId = savedInstanceState.getInt("RequestId");
            processId = savedInstanceState.getInt("ProcessId");
            EbaApplication.mainWebView.restoreState(savedInstanceState);
        }
    }

    /**
     * The arguments from newInstance override the ids when present.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if(args != null){
            requestId = args.getInt("RequestId");
            processId = args.getInt("ProcessId");
        }
    }

    /**
     * The next three methods call page functions through javascript: URLs and expect the shared
     * WebView to be non-null.
     */
    public void saveDocument(int documentIndex) {

        EbaApplication.mainWebView.loadUrl("javascript:saveDocumentForMobile("+documentIndex+")");
    }

    public void continueProcess(int eventIndex) {

        EbaApplication.mainWebView.loadUrl("javascript:continueProcessForMobile("+eventIndex+")");
    }

    public void slideBack(){
        EbaApplication.mainWebView.loadUrl("javascript:window.slideBackForMobile()");
    }

    /**
     * A successful scan with non-empty contents is passed to the page's _getBarcodeValue. Every
     * other result goes to the superclass and to the WebView's own result handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null && Objects.equals(data.getAction(), "com.google.zxing.client.android.SCAN") && resultCode == Activity.RESULT_OK) {

            // Code Reader
            String contents = data.getStringExtra("SCAN_RESULT");

            if(!TextUtils.isEmpty(contents) && EbaApplication.mainWebView != null){
                // Handle successful scan; the value is quoted so it cannot break out of the JS string
                EbaApplication.mainWebView.loadUrl("javascript:window._getBarcodeValue("+JSONObject.quote(contents)+")");
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);

            if (EbaApplication.mainWebView != null) {
                EbaApplication.mainWebView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The first fragment makes its layout's WebView the shared one and sets it up with this
     * fragment as callback. Later fragments only set webViewReused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_detail_tab_document_fragment, container, false);

        if(EbaApplication.mainWebView != null){
            webViewReused = true;
        }
        else {
            EbaApplication.mainWebView = view.findViewById(R.id.webView);
            EbaApplication.mainWebView.setup(getActivity(), this);
        }

        return view;
    }

    @Override
    public void onCustomEvent(int eventId, String eventName, String eventData) {
    }

    /**
     * Asks the page to save document 0 before dropping the shared reference, so the next fragment
     * creates a new WebView.
     */
    @Override
    public void onDestroy() {

        if (EbaApplication.mainWebView != null) {
            saveDocument(0);
            EbaApplication.mainWebView = null;
        }

        super.onDestroy();
    }

    /**
     * Pauses the WebView. If the page asked to be cleared, singlePageClear runs and the reference
     * is dropped, so the next fragment does not reuse it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPause() {

        if (EbaApplication.mainWebView != null) {
            EbaApplication.mainWebView.onPause();

            if(clearOnPause) {
                EbaApplication.mainWebView.loadUrl("javascript:window.singlePageClear()");
                EbaApplication.mainWebView = null;
            }
        }

        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {

        if (EbaApplication.mainWebView != null) {
            EbaApplication.mainWebView.onResume();
        }

        super.onResume();
    }

    /**
     * Same keys as newInstance, read back in initViews when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("RequestId",requestId);
        outState.putInt("ProcessId", processId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the refresh indicator while fetching. The result is stored and setupWebView runs only
     * for a non-empty list, so an empty list loads nothing. onFinish always stops the indicator.
     */
    public void loadDocuments() {

        swipeRefreshLayout.setRefreshing(true);

        ProcessApi2.getInstance(activity).showDocument(requestId, processId, new ProgressCallback<AllDocumentsItem>(activity) {

            @Override
            public void onSuccess(final AllDocumentsItem data) {

                allDocuments = data;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(allDocuments.Documents.size() > 0) {
                            setupWebView();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

}
