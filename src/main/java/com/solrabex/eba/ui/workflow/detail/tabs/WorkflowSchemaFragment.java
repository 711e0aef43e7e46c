/*
 * Shows a process's flow diagram inside a WebView. loadData starts fetchSchema after 100 ms unless
 * a page has already loaded without error. The reply is stored in schemaItem, and setupWebView,
 * run on the UI thread, configures the view and loads an HTML page whose only content is that
 * image as a base64 JPEG data URI. The WebViewClient drives the refresh spinner and records
 * failures in hasError. loaded becomes true only when a page finishes with no error recorded.
 */
package com.solrabex.eba.ui.workflow.detail.tabs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.SingleParameterItem;

public class WorkflowSchemaFragment extends BaseFragment {
    private int processId;
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by fetchSchema's success callback. setupWebView reads its ReturnValue, so it must not
     * run before a reply arrives.
     */
    private SingleParameterItem schemaItem;
    private String html;
    /**
     * Written by onPageFinished as the inverse of hasError. While it is false, loadData fetches
     * again.
     */
    public boolean loaded = false;
    /**
     * Set by each of the three error callbacks, and turned into loaded by onPageFinished.
     */
    public boolean hasError = false;

    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        // Wide viewport plus overview mode fit the diagram to the screen width at first, and
        // built-in zoom lets the user enlarge it.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);

        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(false);

        // The image is embedded inline, so the page needs nothing beyond the string from the
        // reply.
        this.html = "<img src=\"data:image/jpeg;base64," + this.schemaItem.ReturnValue + "\" />";
        this.webView.loadDataWithBaseURL("", this.html, "text/html", null, "");

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setRefreshing(false);
                // A page that reported an error before finishing leaves loaded false, so the next
                // loadData fetches again.
                loaded = !hasError;
            }

            @Override
            public void onPageStarted(WebView view, String loadedUrl, Bitmap favicon) {
                super.onPageStarted(view, loadedUrl, favicon);
                refreshLayout.setRefreshing(true);
            }

            // Older signature for devices before API 23. The overload below is the one called from
            // API 23 up, where it can fire for any resource the page loads.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                refreshLayout.setRefreshing(false);
                hasError = true;
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                view.stopLoading();
                refreshLayout.setRefreshing(false);
                hasError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the request, so nothing is shown over
                // a failed certificate. The fragment then records the error.
                super.onReceivedSslError(view, handler, error);
                view.stopLoading();
                refreshLayout.setRefreshing(false);
                hasError = true;
            }
        });
    }

    public static WorkflowSchemaFragment newInstance(int processId) {
        WorkflowSchemaFragment fragment = new WorkflowSchemaFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("ProcessId", processId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public WorkflowSchemaFragment() {
    }

    public void fetchSchema() {
        this.refreshLayout.setRefreshing(true);
        ProcessApi2.getInstance(getActivity()).getFlowGraphImage(this.processId, 1, new ProgressCallback<SingleParameterItem>(getActivity()) {
            @Override
            public void onSuccess(SingleParameterItem schema) {
                schemaItem = schema;
                Activity activity = WorkflowSchemaFragment.this.getActivity();
                // With no activity the reply stays in schemaItem, but the view is not built.
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupWebView();
                    }
                });
            }

            @Override
            public void onFinish() {
                Activity activity = WorkflowSchemaFragment.this.getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // Pull-to-refresh is disabled once the request finishes, so another
                        // attempt comes only through loadData.
                        refreshLayout.setEnabled(false);
                    }
                });
            }
        });
    }

    /****************** Life Cycle ********************/

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments != null)
            this.processId = arguments.getInt("ProcessId");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A saved process id overrides the value taken from arguments.
            this.processId = savedInstanceState.getInt("ProcessId");
        }

        this.webView = (WebView) this.getView().findViewById(R.id.webView);
        this.refreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.SwipeRefreshLayout);
    }

    @Override
    public void loadData() {
        if (!this.loaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WorkflowSchemaFragment.this.fetchSchema();
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_detail_tab_flow_schema_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the id is kept. The image is fetched again after recreation.
        savedInstanceState.putInt("ProcessId", this.processId);
    }

    /****************** Life Cycle ********************/
}
