/*
 * Shows a workflow event form in a WebView held in a static field of EbaApplication, for reuse by
 * later screens. onCreate adopts an existing shared view or sets up the layout's own.
 * loadEventForm then either opens the form path inside the already loaded page through JavaScript
 * or configures the view and loads the path. The page answers through a bridge named Android: a
 * ready report shows the actions item, the OK action asks the page to save, and a success report
 * continues the process, followed by a reason dialog when HasReason is set. On destroy, the screen
 * that created the shared view releases it.
 */
package com.solrabex.eba.ui.workflow.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.components.eba.EbaLocalizationButton;
import com.solrabex.eba.components.eba.EbaLocalizationEditText;
import com.solrabex.eba.components.eba.EbaWebView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class WorkFlowEventFormDetailActivity extends BaseActivity implements EbaWebView.WebViewCallback {

    /**
     * Package-private because ActivityWebViewClient toggles its spinner; a reused web view is
     * added into this layout.
     */
    SwipeRefreshLayout swipeRefresh;

    /**
     * Captured in onCreateOptionsMenu; it stays null until the menu exists.
     */
    private Menu optionsMenu;
    private LinearLayout eventContainer;

    private String projectCaption;

    private EbaLocalizationButton continueButton;
    private EbaLocalizationButton cancelButton;
    private EbaLocalizationEditText reasonInput;

    /**
     * Set by the page's ready report on the bridge thread; updateActionsVisibility shows the
     * actions item only while it is true.
     */
    public boolean formReady = false;
    /**
     * True when onCreate found a shared web view left by an earlier screen. It selects reparenting
     * in initData, the JavaScript open in loadEventForm and the progress dismissal on ready, and
     * it decides whether onDestroy releases the view.
     */
    public boolean webViewReused = false;
    /**
     * Set to true when the web view client or the SSL cancel listener replaces the page with the
     * document-not-found URL.
     */
    public boolean loadFailed;

    private int processId;
    private int requestId;
    private int eventId;
    /**
     * Filled by the page through setEventFormId and copied into the continue parameter only when
     * the actions item is tapped, so it is still 0 if the page has not reported it by then.
     */
    private int eventFormId;
    /**
     * Boxed from the HasReason extra, which defaults to false, and unboxed when the continue call
     * succeeds.
     */
    private Boolean hasReason;
    /**
     * Rebuilt on each tap of the actions item, then used by the bridge's success report and by the
     * reason dialog, which adds the reason text.
     */
    private ContinueProcessParameter continueParameter;

    private void returnToManagement() {
        Intent intent = new Intent(this, WorkflowManagementActivity.class);
        // NEW_TASK with CLEAR_TASK makes the management screen start in a fresh task instead of on
        // top of this one; the same intent is also set as this screen's result.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, intent);
        new ActivityLauncher(WorkFlowEventFormDetailActivity.this, intent, false).execute();
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        projectCaption = getIntent().getStringExtra("ProjectCaption");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Falls back to a translated default title when the caller sent no ProjectCaption.
        getSupportActionBar().setTitle(projectCaption != null ? projectCaption : LanguageManager.getInstance().translate("1701155", "detay"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation finishes the screen, so onPause sees isFinishing and asks the page
                // to clear.
                finish();
            }
        });
    }

    /**
     * Reads the ids and HasReason from the intent, with 0 and false as defaults, and then starts
     * the form load; the event form id is not among these extras.
     */
    public void initData() {
        swipeRefresh = findViewById(R.id.SwipeRefreshLayout);
        processId = getIntent().getIntExtra("ProcessId", 0);
        requestId = getIntent().getIntExtra("RequestId", 0);
        eventId = getIntent().getIntExtra("EventId", 0);
        hasReason = getIntent().getBooleanExtra("HasReason", false);

        // Only a reused view needs reparenting and a progress dialog, and the bridge's ready
        // report dismisses that progress.
        if (webViewReused && EbaApplication.tertiaryWebView != null) {
            AppHelper.getInstance(this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
            // Move the shared web view from its previous parent into this screen
            if(EbaApplication.tertiaryWebView.getParent() != null) {
                ((ViewGroup)EbaApplication.tertiaryWebView.getParent()).removeView(EbaApplication.tertiaryWebView);
            }
            swipeRefresh.addView(EbaApplication.tertiaryWebView);
            swipeRefresh.setRefreshing(true);
        }
        loadEventForm();
    }

    public void saveEventDocument(int value) {
        // Calls the page's own save function with the value in the URL; for 0 it loads
        // javascript:saveEventDocumentForMobile(0). The result comes back through
        // eventFormResultForMobile.
        EbaApplication.tertiaryWebView.loadUrl("javascript:saveEventDocumentForMobile(" + value + ")");
    }

    public void updateActionsVisibility() {
        // Does nothing before the options menu is created.
        if (optionsMenu != null) {
            MenuItem actionItem = optionsMenu.findItem(R.id.actions);
            actionItem.setVisible(formReady);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void loadEventForm() {
        String eventFormPath = getIntent().getStringExtra("EventFormPath");
        // Without an EventFormPath extra nothing is loaded and the menu is left as it is.
        if (!TextUtils.isEmpty(eventFormPath)) {
            // The bridge is replaced with one bound to this screen, so calls from the page reach
            // this activity and not a screen that used the view earlier.
            EbaApplication.tertiaryWebView.removeJavascriptInterface("Android");
            EbaApplication.tertiaryWebView.reload();
            EbaApplication.tertiaryWebView.addJavascriptInterface(new AndroidJsInterface(this), "Android");
            updateActionsVisibility();

            if (webViewReused && EbaApplication.tertiaryWebView != null) {
                // The reused web view already hosts the single-page app; open the form inside it
                String item = "{\"encode\":\"true\",\"path\":\"" + eventFormPath + "\"}";
                // For a path forms/a.aspx the loaded URL becomes
                // javascript:window.singlePageOpen({"encode":"true","path":"forms/a.aspx"}), with
                // the path placed in the JSON as is.
                eventFormPath = "javascript:window.singlePageOpen(" + item + ")";
            } else {
                // Only a view created by this screen is configured here: JavaScript and DOM
                // storage for the form page, overview layout with zoom controls, file access and
                // default caching.
                WebSettings webSettings = EbaApplication.tertiaryWebView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDomStorageEnabled(true);

                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                EbaApplication.tertiaryWebView.setMixedContentAllowed(true);
                EbaApplication.tertiaryWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                EbaApplication.tertiaryWebView.setScrollbarFadingEnabled(false);

                // Clears the disk and memory cache and the view's saved form data before the first
                // load.
                EbaApplication.tertiaryWebView.clearCache(true);
                EbaApplication.tertiaryWebView.clearFormData();

                // Clients are set only on this path; a reused view keeps the clients it already
                // has.
                EbaApplication.tertiaryWebView.setWebViewClient(new ActivityWebViewClient(this));
                EbaApplication.tertiaryWebView.setWebChromeClient(new WebChromeClient() {
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        super.onConsoleMessage(message, lineNumber, sourceID);
                    }

                    public boolean onConsoleMessage(ConsoleMessage cm) {
                        // Forwards to the older overload, which only calls the base method.
                        onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                        // The page could not clear itself, so the shared web view is dropped
                        if (cm.messageLevel().name().equals("ERROR") && cm.message().contains("singlePageClear")) {
                            EbaApplication.tertiaryWebView = null;
                        }
                        return super.onConsoleMessage(cm);
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        // Page alerts appear as a native dialog titled with the page title. OK
                        // confirms and Cancel cancels the JavaScript result, and returning true
                        // tells the WebView the app has handled the alert.
                        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                        b.setTitle(view.getTitle());
                        b.setMessage(message);
                        b.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                        b.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                });
                        b.show();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        // Every confirm() from the page is answered as accepted, without showing
                        // anything.
                        result.confirm();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        // Every prompt() is answered with its default value, without asking the
                        // user.
                        result.confirm(defaultValue);
                        return true;
                    }
                });
            }
            // Loads either the JavaScript open call or the plain form path.
            EbaApplication.tertiaryWebView.loadUrl(eventFormPath);
        }
    }

    /**
     * Shown after a successful continue when HasReason is set. Continuing needs non-empty text and
     * sends the process on again with ReasonText; cancelling goes straight back to the management
     * screen.
     */
    public void showReasonDialog(final ContinueProcessParameter parameter) {
        MaterialDialog tempMaterialDialog = new MaterialDialog.Builder(this)
                .customView(R.layout._view_dialog_reason, true)
                .theme(Theme.LIGHT)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).showKeyboard();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // If the dialog is closed any other way, the progress dialog is dismissed
                        // with it.
                        AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
                    }
                })
                .build();

        tempMaterialDialog.setCanceledOnTouchOutside(false);
        continueButton = (EbaLocalizationButton) tempMaterialDialog.getCustomView().findViewById(R.id.ButtonContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonInput.getText().toString();
                // Empty input shows a warning and leaves the reason dialog open for another try.
                if (TextUtils.isEmpty(reason)) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new SweetAlertDialog(WorkFlowEventFormDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                                    .setContentText(LanguageManager.getInstance().translate("1100432", "neden_giriniz"))
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    // The parameter keeps the ids from the last actions tap and only gains the
                    // reason.
                    parameter.ReasonText = reason;

                    AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).showProgress(LanguageManager.getInstanceWithContext(WorkFlowEventFormDetailActivity.this).translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyiniz"));
                    // Removing the dismiss listener keeps the progress just shown from closing
                    // along with this dialog; the request's onFinish dismisses it instead.
                    tempMaterialDialog.setOnDismissListener(null);

                    ProcessApi2.getInstance(WorkFlowEventFormDetailActivity.this).continueProcess(parameter, new ProgressCallback<ContinueProcessItem>(WorkFlowEventFormDetailActivity.this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(ContinueProcessItem item) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen returns to management only after the user
                                    // confirms the success dialog.
                                    new SweetAlertDialog(WorkFlowEventFormDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                            .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    returnToManagement();
                                                }
                                            })
                                            .show();
                                }
                            });
                        }
                    });
                    // Closed right after the request starts, so only the progress stays on screen
                    // while the request runs.
                    tempMaterialDialog.dismiss();
                }
            }
        });

        cancelButton = (EbaLocalizationButton) tempMaterialDialog.getCustomView().findViewById(R.id.ButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no reason and returns to the management screen.
                tempMaterialDialog.dismiss();
                AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
                returnToManagement();
            }
        });

        // Looked up after the listeners are attached; the continue listener reads it only on
        // click, and by then it is set.
        reasonInput = (EbaLocalizationEditText) tempMaterialDialog.getCustomView().findViewById(R.id.TxtReason);
        tempMaterialDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_detail_event_form_activity);

        // A non-null shared view means an earlier screen left it loaded. Otherwise this layout's
        // view becomes the shared one and is initialized with this screen as context and callback.
        if (EbaApplication.tertiaryWebView != null) {
            webViewReused = true;
        } else {
            EbaApplication.tertiaryWebView = (EbaWebView) findViewById(R.id.webView);
            EbaApplication.tertiaryWebView.initialize(this, this);
        }

        setupToolbar();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that updateActionsVisibility can show the item once the page is ready.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_workflow_detail, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.actions);
        // The actions item uses a custom action view, so its clicks come here and not to
        // onOptionsItemSelected.
        shareMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ids are copied at tap time, so an eventFormId reported after this
                        // tap is not included.
                        continueParameter = new ContinueProcessParameter();
                        continueParameter.ProcessId = processId;
                        continueParameter.RequestId = requestId;
                        continueParameter.EventId = eventId;
                        continueParameter.EventFormId = eventFormId;

                        View dialogView = getLayoutInflater().inflate(R.layout.workflow_detail_activity_action_dialog_fragment, null);
                        eventContainer = dialogView.findViewById(R.id.PnlEventContainer);

                        eventContainer.removeAllViews();

                        LinearLayout okButton = AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).createButton(LanguageManager.getInstance().translate("1100367", "tamam"));
                        LinearLayout cancelButton = AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).createButton(LanguageManager.getInstance().translate("1701236", "iptal"));

                        eventContainer.addView(okButton);
                        eventContainer.addView(cancelButton);

                        final AlertDialog dialog = new AlertDialog.Builder(WorkFlowEventFormDetailActivity.this).create();
                        dialog.setView(dialogView);
                        dialog.show();

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After 250 ms it shows the progress, asks the page to save and
                                // closes the dialog; the progress stays until the page reports its
                                // result.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                                        saveEventDocument(0);
                                        dialog.dismiss();
                                    }
                                }, 250);
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Leaves through the back handling, which by default finishes the
                                // screen.
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
        return true;
    }

    /**
     * The EbaWebView callbacks for downloads, URL changes, errors, page starts and URL loads are
     * not acted on here.
     */
    @Override
    public void onDownload(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String contentDescription) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (EbaApplication.tertiaryWebView != null) {
            // Asks the page to clear its open form, whether or not the shared view is kept
            // afterwards.
            EbaApplication.tertiaryWebView.loadUrl("javascript:window.singlePageClear()");
            // The view that this screen created is bound to it, so the next screen creates its own
            if (!webViewReused)
                EbaApplication.tertiaryWebView = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        // The form is cleared only when the screen closes, so what the user entered stays
        if (isFinishing() && EbaApplication.tertiaryWebView != null)
            EbaApplication.tertiaryWebView.loadUrl("javascript:window.singlePageClear()");
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Passes the resume on to the shared view when one exists.
        if (EbaApplication.tertiaryWebView != null)
            EbaApplication.tertiaryWebView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The form page's file chooser was started from this screen, so its result goes back to the view
        if (EbaApplication.tertiaryWebView != null)
            EbaApplication.tertiaryWebView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onUrlLoading(String url) {

    }

    /**
     * Bridge the page sees as Android. The WebView calls its methods on a background thread, so UI
     * work is posted with runOnUiThread.
     */
    private class AndroidJsInterface {

        Context context;

        public AndroidJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void ebaFormIsReady() {
            // Only the reused path showed a progress dialog in initData, so only that path
            // dismisses one here.
            if (webViewReused) {
                AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
            }
            WorkFlowEventFormDetailActivity.this.formReady = true;
            WorkFlowEventFormDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the page for its event form id; setEventFormId is the bridge method
                    // that receives it.
                    EbaApplication.tertiaryWebView.loadUrl("javascript:getEventFormIdForMobile()");
                    updateActionsVisibility();
                }
            });
        }

        @JavascriptInterface
        public void eventFormResultForMobile(String value) {
            // Only the exact string success continues the process; any other value just dismisses
            // the progress shown by the OK action.
            if (value.equals("success")) {
                AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                // Sends the parameter built on the last actions tap.
                ProcessApi2.getInstance(WorkFlowEventFormDetailActivity.this).continueProcess(continueParameter, new ProgressCallback<ContinueProcessItem>(WorkFlowEventFormDetailActivity.this) {
                    @Override
                    public void onFinish() {
                        AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
                    }

                    @Override
                    public void onSuccess(ContinueProcessItem item) {
                        WorkFlowEventFormDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With HasReason set, the reason dialog sends the process on again
                                // with text; otherwise the screen goes back to management at once.
                                // The context is this activity, passed in when the bridge was
                                // added.
                                if (hasReason) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showReasonDialog(continueParameter);
                                        }
                                    });
                                } else {
                                    returnToManagement();
                                }
                            }
                        });
                    }
                });
            } else {
                AppHelper.getInstance(WorkFlowEventFormDetailActivity.this).dismissProgress();
            }
        }

        @JavascriptInterface
        public void setEventFormId(String value) {
            // Converts the page's id, so "12" becomes 12; a value such as 12.5 throws
            // NumberFormatException and leaves eventFormId unchanged.
            eventFormId = Integer.valueOf(value);
        }
    }


}
