/*
 * Swipeable quick view of workflow items, one item per horizontal page, opened either over a
 * parent list screen or for a single item passed as JSON. In listing mode the pages are copied
 * from a parent list found through EbaApplication's stored objects, and loadMoreItems asks that
 * parent for its next page and then copies its whole list again. Binding a page fills its
 * attributes and calls loadProcessEvents, whose callbacks build the event buttons.
 * handleEventClick sends a continue request, showContinueResultDialog reports the outcome, and
 * finishAfterRemoval drops the item from this view and, for approvals, from the parent.
 */
package com.solrabex.eba.ui.history.quickview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.MobileSignManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.components.eba.EbaLocalizationButton;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.ui.history.main.HistoryApprovesListActivity;
import com.solrabex.eba.ui.history.main.HistoryNotificationListActivity;
import com.solrabex.eba.ui.history.main.HistorySentItemsListActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * itemIndex is the page shown now and is kept current by the scroll listener set up in initViews;
 * the four parent references are set only when IsShowListing is true.
 */
public class HistoryWorkflowQuickViewActivity extends BaseActivity {

    /**
     * From the IsShowListing extra; true means the pages come from a parent list screen rather
     * than from a single JSON item.
     */
    private boolean showListing;
    /**
     * 0 means the parent is a tab of HistoryWorkflowManagementActivity; any other value means one
     * of the standalone history list activities.
     */
    private int listStyle;
    /**
     * From the WorkflowItemType extra, default 1; in single-item mode it overwrites the parsed
     * item's Type.
     */
    private int itemType;
    /**
     * Starts from the ItemIndex extra and is clamped in finishAfterRemoval before it is used
     * there.
     */
    private int itemIndex = 0;
    /**
     * Recounted by each setItemsFrom method, so it equals items.size() right after one of them
     * runs.
     */
    private int itemCount = 0;
    /**
     * Set to false when a load-more request returns an empty page; it is never set back, so
     * loadMoreItems stops asking for the rest of this activity's life.
     */
    private boolean hasMore = true;
    /**
     * Set in initViews only when the chosen parent's adapter exists; it stays null in single-item
     * mode.
     */
    private QuickViewCategory category;
    private QuickViewAdapter adapter;
    /**
     * Bound to the checkbox of the next-step dialog and read only when one of that dialog's two
     * buttons is pressed.
     */
    private boolean rememberChoice = false;

    /**
     * The same list instance is handed to QuickViewAdapter, so clearing or refilling it here
     * changes what the adapter shows.
     */
    private final List<ProcessItem> items = new ArrayList<>();

    /**
     * Parent screens read from EbaApplication's stored objects in initViews; any of them may be
     * null.
     */
    private HistoryWorkflowManagementActivity workflowManagementActivity;
    private HistoryApprovesListActivity approvesActivity;
    private HistoryNotificationListActivity notificationActivity;
    private HistorySentItemsListActivity sentItemsActivity;

    private UltimateRecyclerView recyclerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // STATE_11 is the request code OpenDetailClickListener uses for the detail screen; when
        // that screen returns RESULT_OK, this view also returns RESULT_OK and closes.
        if (requestCode == AppConstants.STATE_11 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_quick_view_activity);
        setupToolbar();
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // initViews reads these keys, so clearing them here means a later quick view finds null
        // for these three list activities; the management screen entry is left as it is.
        super.onDestroy();
        approvesActivity = null;
        EbaApplication.putStoredObject("HistoryApprovesListActivity", null);
        notificationActivity = null;
        EbaApplication.putStoredObject("HistoryNotificationListActivity", null);
        sentItemsActivity = null;
        EbaApplication.putStoredObject("HistorySentItemsListActivity", null);
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. With fill true the
     * activity always finishes afterwards; with false it finishes only if the adapter ends up
     * empty, so the next item stays on screen.
     */
    public void finishAfterRemoval(final boolean fill) {
        // Removes the current item here and from the parent list, then finishes if needed
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With an empty list nothing is removed and only the finish check runs.
                if (items.size() > 0) {
                    // Clamp for an index past the end: itemIndex 5 with 3 items becomes 2, the
                    // last page.
                    if (itemIndex >= items.size()) {
                        itemIndex = items.size() - 1;
                    }

                    ProcessItem item = items.get(itemIndex);

                    // The adapter shares items, so its removeItem also removes the entry from this
                    // activity's list; the parent position is then looked up from the removed
                    // item's ids.
                    if (item != null) {
                        // remove from adapter
                        adapter.removeItem(itemIndex);

                        // remove from parent activity
                        int positionInParentActivity = findItemIndex(item);

                        // Only approval items are removed from the parent: from the tab fragment
                        // when listStyle is 0, otherwise from the standalone approvals activity.
                        // Notification and sent items stay in their parent lists. A position of -1
                        // removes nothing, and findItemIndex returns -1 when approvesActivity is
                        // null.
                        if (listStyle == 0) {
                            switch (category) {
                                case Approve:
                                    if (positionInParentActivity != -1) {
                                        workflowManagementActivity.listApprovesFragment.adapter.removeItem(positionInParentActivity);
                                    }
                                    break;
                                case Notification:
                                    break;
                                case SentItems:
                                    break;
                            }

                        } else {
                            switch (category) {
                                case Approve:
                                    if (positionInParentActivity != -1) {
                                        approvesActivity.adapter.removeItem(positionInParentActivity);
                                    }
                                    break;
                                case Notification:
                                    break;
                                case SentItems:
                                    break;
                            }
                        }
                    }
                }

                // Runs even when nothing was removed, so a view with no pages still closes.
                finishIfEmpty(fill);
            }
        });
    }

    private void finishIfEmpty(boolean fill) {
        dataChanged = true;

        // Example: after removing the only page getItemCount is 0, so the view closes with
        // RESULT_OK even when fill is false.
        if (adapter.getItemCount() == 0 || fill) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Posted to the UI thread because response callbacks call it. The message is the translated
     * text with {0} replaced by name; confirming drops the current item and closes the view only
     * if no items remain.
     */
    final void showOwnedAlert(final String name) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String message =
                        LanguageManager.getInstance().translate("1800334", "Flow already owned by {0}");

                message = message.replace("{0}", name);

                new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.app_name))
                        .setContentText(message)
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismissWithAnimation();

                                finishAfterRemoval(false);
                            }
                        }).show();
            }
        });
    }

    /**
     * Fills one page's inflated row: it hides the bottom line, sets the caption and normalised
     * request date, then adds one name and value row for each attribute except the one named ICON.
     */
    private void fillProcessAttributes(
            RelativeLayout rootView,
            ProcessItem processItem
    ) {
        LinearLayout linearLayoutBottom =
                (LinearLayout) rootView.findViewById(R.id.PnlAttributeFieldContainerInBigIconBottom);
        LinearLayout linearLayoutRight =
                (LinearLayout) rootView.findViewById(R.id.PnlAttributeFieldContainer);
        RelativeLayout pnlBottomLine = (RelativeLayout) rootView.findViewById(R.id.PnlBottomLine);

        pnlBottomLine.setVisibility(View.GONE);

        TextView txtProjectName = (TextView) rootView.findViewById(R.id.TxtProjectName);
        TextView txtProjectDate = (TextView) rootView.findViewById(R.id.TxtProjectDate);

        txtProjectName.setText(processItem.ProjectCaption);
        txtProjectDate.setText(
                AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).normalizeDate(processItem.RequestDate)
        );

        int k = 0;
        // k counts only the attributes that are shown, so the ICON entry does not take a slot.
        for (final AttributeItem item : processItem.Attributes) {
            if (item.Name.equals("ICON")) continue;

            TextView txtName = new TextView(HistoryWorkflowQuickViewActivity.this);
            TextView txtValue = new TextView(HistoryWorkflowQuickViewActivity.this);

            // Converts 100 dp to pixels with rounding; at density 2.0 this is 200 + 0.5, cast to
            // 200 px, giving names a fixed-width column.
            final float size_100 = getResources().getDisplayMetrics().density * 100;
            int Size_100 = (int) (size_100 + 0.5f);
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtName.setWidth(Size_100);
            txtName.setText(item.Name);
            txtName.setTextColor(Color.parseColor("#CF8D05"));
            txtName.setMaxLines(2);
            txtName.setEllipsize(android.text.TextUtils.TruncateAt.END);

            txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            String value = item.Value;

            // Date attributes go through the same normalizeDate as the request date; other values
            // are shown as received, after a leading colon.
            if (item.IsDate) {
                value = AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).normalizeDate(value);
            }

            txtValue.setText(String.format(": %s", value));
            txtValue.setTextColor(Color.parseColor("#424251"));
            txtValue.setMaxLines(2);
            txtValue.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout linearLayout = new LinearLayout(HistoryWorkflowQuickViewActivity.this);
            linearLayout.removeAllViews();
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lp);
            linearLayout.setPadding(0, 0, 0, 7);
            linearLayout.addView(txtName);
            linearLayout.addView(txtValue);

            // The first four shown attributes (k from 0 to 3) go to the right container and the
            // rest go below; with six shown attributes, four go right and two go to the bottom.
            if (k > 3) {
                linearLayoutBottom.addView(linearLayout);
            } else {
                linearLayoutRight.addView(linearLayout);
            }

            k++;
        }

    }

    /**
     * Sends a continue request for one event, with a follow-up chosen by the event. Id 0 continues
     * at once and, if the result is handled, reloads this page's buttons. An event with Confirm
     * asks first through a warning dialog. Any other event continues at once and shows the result
     * dialog.
     */
    void handleEventClick(
            final LinearLayout layout,
            EventItem eventItem,
            final ContinueProcessParameter parameter,
            final ProcessItem processItem
    ) {
        // The progress indicator shown here is hidden by ContinueProcessCallback.onFinish. When
        // MobileSignManager accepts the result, that callback reloads the events instead of
        // opening the result dialog.
        if (eventItem.Id == 0) {

            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(
                    LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                    LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
            );

            ProcessApi2.getInstance(HistoryWorkflowQuickViewActivity.this).continueProcess(
                    parameter, new ContinueProcessCallback(
                            this,
                            HistoryWorkflowQuickViewActivity.this,
                            parameter,
                            layout,
                            processItem
                    )
            );

        } else if (eventItem.Confirm) {// SHOW OPTIONS
            // Cancel only closes the dialog; confirm goes through ConfirmContinueListener, which
            // sends the same parameter and ends in showContinueResultDialog.
            new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                    .setContentText(LanguageManager.getInstance().translate("1100430", "devam_etmek_istiyormusunuz"))
                    .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                    .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new ConfirmContinueListener(HistoryWorkflowQuickViewActivity.this, parameter))
                    .show();

        } else {
            // Same request as the Id 0 case, but success opens the result dialog, which can remove
            // this page or close the whole view.
            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(
                    LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                    LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
            );

            ProcessApi2.getInstance(HistoryWorkflowQuickViewActivity.this).continueProcess(
                    parameter,
                    new ProgressCallback<ContinueProcessItem>(HistoryWorkflowQuickViewActivity.this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(ContinueProcessItem t) {
                            showContinueResultDialog(parameter, t);
                        }
                    });
        }
    }

    /**
     * Called from response callbacks. MobileSignManager decides whether the result counts as
     * handled, and dialogs are shown on the UI thread only when it does. The saved choice picks
     * the next step: 0 closes the view after the success dialog, 1 removes the item and stays open
     * while items remain, and -1 asks the user. Any other value shows nothing.
     */
    void showContinueResultDialog(final ContinueProcessParameter parameter, ContinueProcessItem item) {
        boolean result = MobileSignManager.getInstance(HistoryWorkflowQuickViewActivity.this).handleContinueResult(parameter, item);

        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    switch (AuthRepository.getInstance(HistoryWorkflowQuickViewActivity.this).getMyChoice()) {
                        // finishAfterRemoval(true) always finishes the activity once the dialog is
                        // confirmed.
                        case 0:

                            new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                    .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            finishAfterRemoval(true);
                                        }
                                    })
                                    .showCancelButton(false)
                                    .show();
                            break;
                        // finishAfterRemoval(false) keeps the view open on the next item while any
                        // remain.
                        case 1:

                            new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                    .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            finishAfterRemoval(false);
                                        }
                                    })
                                    .showCancelButton(false)
                                    .show();
                            break;
                        // No saved choice yet: a custom dialog offers the two next steps, plus a
                        // checkbox that, when ticked, saves the chosen step as 0 or 1 so that
                        // later results skip this dialog.
                        case -1:

                            View pnlRememberChoice = getLayoutInflater().inflate(
                                    R.layout._view_remember_my_choice,
                                    null
                            );

                            final EbaLocalizationButton buttonHome =
                                    (EbaLocalizationButton) pnlRememberChoice.findViewById(R.id.buttonHome);

                            final EbaLocalizationButton buttonNextApprove =
                                    (EbaLocalizationButton) pnlRememberChoice.findViewById(R.id.buttonNextApprove);

                            EbaLocalizationTextView txtNextProcess =
                                    (EbaLocalizationTextView) pnlRememberChoice.findViewById(R.id.txtNextProcess);

                            EbaLocalizationTextView lblNextStep =
                                    (EbaLocalizationTextView) pnlRememberChoice.findViewById(R.id.LblNextStep);

                            final CheckBox chkRememberMyChoice =
                                    (CheckBox) pnlRememberChoice.findViewById(R.id.ChkRememberMyChoice);

                            buttonHome.setText(LanguageManager.getInstance().translate("1100392", "ana_menu"));
                            buttonNextApprove.setText(LanguageManager.getInstance().translate("1800688", "sonraki_onay"));
                            txtNextProcess.setText(LanguageManager.getInstance().translate("1800689", "sonraki_islemler_icin_hatirla"));
                            lblNextStep.setText(LanguageManager.getInstance().translate("1800687", "sonraki_adim"));

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HistoryWorkflowQuickViewActivity.this);
                            final AlertDialog alertDialog = dialogBuilder.create();

                            alertDialog.setView(pnlRememberChoice);
                            alertDialog.show();

                            // This only sets the field; nothing is saved until a button is
                            // pressed, so unticking before pressing leaves the stored choice
                            // unchanged.
                            chkRememberMyChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    rememberChoice = isChecked;
                                }
                            });

                            // Both paths show the success dialog and then finish the view; the
                            // checkbox only decides whether 0 is saved first.
                            buttonHome.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (rememberChoice) {
                                        AuthRepository.getInstance(HistoryWorkflowQuickViewActivity.this).saveMyChoice(0);

                                        alertDialog.dismiss();

                                        new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                                .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        finishAfterRemoval(true);
                                                    }
                                                })
                                                .showCancelButton(false)
                                                .show();

                                    } else {
                                        alertDialog.dismiss();

                                        new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                                .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        finishAfterRemoval(true);
                                                    }
                                                })
                                                .showCancelButton(false)
                                                .show();
                                    }
                                }
                            });

                            // Mirrors the home button, but saves 1 and calls
                            // finishAfterRemoval(false), so the view moves on to the remaining
                            // items.
                            buttonNextApprove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (rememberChoice) {
                                        AuthRepository.getInstance(HistoryWorkflowQuickViewActivity.this).saveMyChoice(1);

                                        alertDialog.dismiss();

                                        new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                                .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        finishAfterRemoval(false);
                                                    }
                                                })
                                                .showCancelButton(false)
                                                .show();
                                    } else {
                                        alertDialog.dismiss();

                                        new SweetAlertDialog(HistoryWorkflowQuickViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                                .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        finishAfterRemoval(false);
                                                    }
                                                })
                                                .showCancelButton(false)
                                                .show();
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Called for each bound page and again after an Id 0 continue. The progress indicator is
     * hidden in ProcessDetailCallback.onFinish, and the buttons are drawn into layout once the
     * events for this process and request arrive.
     */
    final void loadProcessEvents(final LinearLayout layout, final ProcessItem processItem) {

        AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(HistoryWorkflowQuickViewActivity.this).getProcessEvent(processItem.ProcessId, processItem.RequestId, new ProcessDetailCallback(this, HistoryWorkflowQuickViewActivity.this, layout));
    }

    /**
     * Finds item in the parent list by ProcessId and RequestId, matching only entries of Type 1,
     * and uses the first match. It returns -1 when nothing matches, or when listStyle is not 0 and
     * the approvals activity is absent.
     */
    private int findItemIndex(ProcessItem item) {
        int itemIndex = -1;
        List<ProcessItem> items;

        if (listStyle == 0) {
            items = workflowManagementActivity.listApprovesFragment.adapter.getItems();

            ProcessItem processItem = null;

            for (ProcessItem i : items) {
                if (i.Type == 1 && i.ProcessId.equals(item.ProcessId) && i.RequestId.equals(item.RequestId)) {
                    processItem = i;
                    break;
                }
            }

            if (processItem != null) {
                itemIndex = items.indexOf(processItem);
            }

        } else {
            if (approvesActivity == null) {
                return itemIndex;
            }

            items = approvesActivity.adapter.getItems();

            ProcessItem processItem = null;

            for (ProcessItem i : items) {
                if (i.Type == 1 && i.ProcessId.equals(item.ProcessId) && i.RequestId.equals(item.RequestId)) {
                    processItem = i;
                    break;
                }
            }

            if (processItem != null) {
                itemIndex = items.indexOf(processItem);
            }
        }

        return itemIndex;
    }


    /**
     * Called by the load-more listener. It asks the parent list behind category to fetch a page
     * using that parent's own page field, then replaces items with the parent adapter's full list
     * and refreshes. Each branch shows a progress indicator that its callback's onFinish hides.
     */
    private void loadMoreItems() {
        // After an empty page has been returned, no further requests are made.
        if (!hasMore) return;

        if (listStyle == 0) {
            switch (category) {
                case Approve:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    workflowManagementActivity.listApprovesFragment.loadProcesses(workflowManagementActivity.listApprovesFragment.page, "", new ProgressCallback<List<ProcessItem>>(this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(List<ProcessItem> processItems) {
                            // Example: a returned page of size 0 sets hasMore to false; any
                            // non-empty page keeps it true.
                            hasMore = processItems.size() > 0;
                            List<ProcessItem> processItemsList = workflowManagementActivity.listApprovesFragment.adapter.getItems();
                            // Copies the parent adapter's whole list rather than appending
                            // processItems, so this view matches the parent's list.
                            setItemsFromApproves(processItemsList);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    break;
                case Notification:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    workflowManagementActivity.listNotificationsFragment.loadProcesses(workflowManagementActivity.listNotificationsFragment.pageIndex, "", new ProgressCallback<List<ProcessItem>>(this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(List<ProcessItem> processItems) {
                            hasMore = processItems.size() > 0;
                            List<ProcessItem> processItemsList = workflowManagementActivity.listNotificationsFragment.adapter.getItems();
                            setItemsFromNotifications(processItemsList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case SentItems:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    workflowManagementActivity.listSentItemsFragment.loadPage(workflowManagementActivity.listSentItemsFragment.pageIndex, "", new ProgressCallback<List<ProcessItem>>(this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(List<ProcessItem> processItems) {
                            hasMore = processItems.size() > 0;
                            List<ProcessItem> processItemsList = workflowManagementActivity.listSentItemsFragment.adapter.getItems();
                            setItemsFromSentItems(processItemsList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }

        } else {
            // Standalone list activities: each passes its own page field and project name, with an
            // empty second argument.
            switch (category) {
                case Approve:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    approvesActivity.loadProcesses(
                            approvesActivity.pageIndex,
                            "",
                            approvesActivity.projectName,
                            new ProgressCallback<List<ProcessItem>>(this) {
                                @Override
                                public void onFinish() {
                                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                                }

                                @Override
                                public void onSuccess(List<ProcessItem> processItems) {
                                    hasMore = processItems.size() > 0;
                                    List<ProcessItem> processItemsList = approvesActivity.adapter.getItems();
                                    setItemsFromApproves(processItemsList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    break;

                case Notification:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    notificationActivity.loadProcesses(
                            notificationActivity.pageNumber,
                            "",
                            notificationActivity.projectName,
                            new ProgressCallback<List<ProcessItem>>(this) {
                                @Override
                                public void onFinish() {
                                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                                }

                                @Override
                                public void onSuccess(List<ProcessItem> processItems) {
                                    hasMore = processItems.size() > 0;
                                    List<ProcessItem> processItemsList = notificationActivity.adapter.getItems();
                                    setItemsFromNotifications(processItemsList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    break;
                case SentItems:
                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                    sentItemsActivity.loadProcesses(
                            sentItemsActivity.nextPage,
                            "",
                            sentItemsActivity.projectName,
                            new ProgressCallback<List<ProcessItem>>(this) {
                                @Override
                                public void onFinish() {
                                    AppHelper.getInstance(HistoryWorkflowQuickViewActivity.this).dismissProgress();
                                }

                                @Override
                                public void onSuccess(List<ProcessItem> processItems) {
                                    hasMore = processItems.size() > 0;
                                    List<ProcessItem> processItemsList = sentItemsActivity.adapter.getItems();
                                    setItemsFromSentItems(processItemsList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Clears items, then adds every entry of the given list and recounts itemCount; the given list
     * itself is not kept. Given 3 entries, items holds those 3 and itemCount is 3.
     */
    private void setItemsFromApproves(List<ProcessItem> processItemsList) {
        items.clear();

        itemCount = 0;

        for (ProcessItem processItem : processItemsList) {
            items.add(processItem);

            itemCount++;
        }
    }

    /**
     * Same copy as setItemsFromApproves, used for notification lists.
     */
    private void setItemsFromNotifications(List<ProcessItem> processItemsList) {
        items.clear();

        itemCount = 0;

        for (ProcessItem processItem : processItemsList) {
            items.add(processItem);

            itemCount++;
        }
    }

    /**
     * Same copy as setItemsFromApproves, used for sent-item lists.
     */
    private void setItemsFromSentItems(List<ProcessItem> processItemsList) {
        items.clear();

        itemCount = 0;

        for (ProcessItem processItem : processItemsList) {
            items.add(processItem);

            itemCount++;
        }
    }

    /**
     * Type 2 gets the notification title and 4 the send-item title; type 1 and any unknown type
     * get the same title as case 1.
     */
    private void updateToolbarTitle(int type) {
        switch (type) {
            case 1://onay
                getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100389", "onay"));

                break;
            case 2:
                getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1700215", "notification"));

                break;
            case 4:
                getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701120", "send item"));

                break;
            default:
                getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100389", "onay"));

                break;
        }
    }

    /**
     * The navigation button finishes through finishWithResult, the same as the back key.
     */
    private void setupToolbar() {
        toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100389", "Onay"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Builds the page list before the RecyclerView is set up, because the adapter is created on
     * items. In listing mode the pages come from a parent list found through EbaApplication's
     * stored objects; otherwise a single item is parsed from the ProcessItem extra.
     */
    public void initViews(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        itemType = bundle.getInt("WorkflowItemType", 1);

        listStyle = bundle.getInt("WorkflowListStyle", 0);

        showListing = bundle.getBoolean("IsShowListing", false);

        itemIndex = bundle.getInt("ItemIndex", 0);

        ProcessItem processItem = null;

        // All four references are read whatever listStyle is; which one is used depends on
        // listStyle and, for listStyle 0, on the selected tab.
        if (showListing) {
            Object ref = null;

            ref = EbaApplication.getStoredObject("HistoryWorkflowManagementActivity");

            workflowManagementActivity = (HistoryWorkflowManagementActivity) ref;

            ref = EbaApplication.getStoredObject("HistoryApprovesListActivity");

            approvesActivity = (HistoryApprovesListActivity) ref;

            ref = EbaApplication.getStoredObject("HistoryNotificationListActivity");

            notificationActivity = (HistoryNotificationListActivity) ref;

            ref = EbaApplication.getStoredObject("HistorySentItemsListActivity");

            sentItemsActivity = (HistorySentItemsListActivity) ref;

            // Listing mode depends on the management screen being stored; if it is null, items
            // stays empty, nothing is finished here and category stays null.
            if (workflowManagementActivity != null) {
                if (listStyle == 0) {
                    // Tab 0 gives approvals, 1 notifications and 2 sent items; an adapter that is
                    // still null leaves items empty, which finishes the activity below.
                    switch (workflowManagementActivity.tabLayout.getSelectedTabPosition()) {
                        case 0:
                            if (workflowManagementActivity.listApprovesFragment != null) {
                                if (workflowManagementActivity.listApprovesFragment.adapter != null) {
                                    setItemsFromApproves(workflowManagementActivity.listApprovesFragment.adapter.getItems());

                                    category = QuickViewCategory.Approve;
                                }
                            }
                            break;
                        case 1:
                            if (workflowManagementActivity.listNotificationsFragment != null) {
                                if (workflowManagementActivity.listNotificationsFragment.adapter != null) {
                                    setItemsFromNotifications(workflowManagementActivity.listNotificationsFragment.adapter.getItems());

                                    category = QuickViewCategory.Notification;
                                }
                            }
                            break;
                        case 2:
                            if (workflowManagementActivity.listSentItemsFragment != null) {
                                if (workflowManagementActivity.listSentItemsFragment.adapter != null) {
                                    setItemsFromSentItems(workflowManagementActivity.listSentItemsFragment.adapter.getItems());

                                    category = QuickViewCategory.SentItems;
                                }
                            }
                            break;
                    }

                } else {

                    // These checks run one after another, so when more than one stored activity
                    // has an adapter the last one wins: sent items over notifications over
                    // approvals.
                    if (approvesActivity != null) {
                        if (approvesActivity.adapter != null) {
                            setItemsFromApproves(approvesActivity.adapter.getItems());

                            category = QuickViewCategory.Approve;
                        }
                    }

                    if (notificationActivity != null) {
                        if (notificationActivity.adapter != null) {
                            setItemsFromNotifications(notificationActivity.adapter.getItems());

                            category = QuickViewCategory.Notification;
                        }
                    }

                    if (sentItemsActivity != null) {
                        if (sentItemsActivity.adapter != null) {
                            setItemsFromSentItems(sentItemsActivity.adapter.getItems());

                            category = QuickViewCategory.SentItems;
                        }
                    }
                }

                // With no pages the activity finishes; finish does not return from initViews, so
                // the view setup below still runs.
                if (items.size() <= 0) {
                    finish();
                } else {
                    // itemIndex comes straight from the ItemIndex extra and picks the starting
                    // page and its title.
                    processItem = items.get(itemIndex);

                    updateToolbarTitle(processItem.Type);
                }
            }

        } else {
            // Single-item mode: the item is in no parent list here and category stays null; a null
            // parse leaves items empty.
            processItem = new Gson().fromJson(bundle.getString("ProcessItem"), ProcessItem.class);

            if (processItem != null) {
                // The WorkflowItemType extra replaces the parsed Type, so it drives the row layout
                // and the title.
                processItem.Type = itemType;

                items.add(processItem);

                updateToolbarTitle(processItem.Type);
            }
        }

        recyclerView = findViewById(R.id.ListView);

        // On each scroll state change the first visible position becomes the current page, which
        // finishAfterRemoval later removes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                itemIndex = layoutManager.findFirstVisibleItemPosition();
            }

        });

        // A horizontal list with PagerSnapHelper makes each swipe snap to one page; the helper is
        // attached to the inner RecyclerView of UltimateRecyclerView.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        SnapHelper snapHelper = new PagerSnapHelper();

        recyclerView.setLayoutManager(lm);
        snapHelper.attachToRecyclerView(recyclerView.mRecyclerView);

        // The adapter gets the same items instance, so refills here and removals in the adapter
        // act on one list.
        adapter = new QuickViewAdapter(items);

        recyclerView.setAdapter(adapter);

        recyclerView.reenableLoadmore();
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Skipped when maxLastVisiblePosition is 0, that is while only the first page has
                // been seen.
                if (maxLastVisiblePosition != 0) {
                    loadMoreItems();
                }
            }
        });

        // Opens on the page chosen by the ItemIndex extra.
        recyclerView.getLayoutManager().scrollToPosition(itemIndex);
    }

    /**
     * Adapter over the activity's items, one page per ProcessItem; it creates no header or footer
     * holders of its own.
     */
    public class QuickViewAdapter extends UltimateViewAdapter<QuickViewAdapter.ViewHolder> {
        private final List<ProcessItem> items;
        private final LayoutInflater inflater;

        public QuickViewAdapter(List<ProcessItem> items) {
            this.items = items;
            this.inflater = (LayoutInflater) HistoryWorkflowQuickViewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ProcessItem getItem(int position) {
            // Shifts by one when the library's custom header is set, so position 1 maps to
            // items[0]; out-of-range positions give null.
            if (customHeaderView != null) position--;

            if (position < items.size())
                return items.get(position);

            return null;
        }

        @Override
        public ViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Binds only positions that map to an item: with a header, position 0 is the header
            // and 1 to size are items; without one, 0 to size minus 1.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {

                RelativeLayout rowItem = new RelativeLayout(holder.getContext());
                ProcessItem item = getItem(holder.getAdapterPosition());

                // Type 4 uses the same row layout as type 1; type 2 has its own.
                switch (item.Type) {
                    case 1:
                        rowItem = (RelativeLayout) inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, null);
                        break;
                    case 2:
                        rowItem = (RelativeLayout) inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment_list_item, null);
                        break;
                    case 4:
                        rowItem = (RelativeLayout) inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, null);
                        break;
                }

                // Binding also updates the toolbar title, so the title follows the most recently
                // bound page.
                updateToolbarTitle(item.Type);

                LinearLayout pnlAttributes = holder.frame.findViewById(R.id.PnlAttributes);
                pnlAttributes.removeAllViews();
                pnlAttributes.addView(rowItem);

                LinearLayout pnlEvents = holder.frame.findViewById(R.id.PnlEvents);

                fillProcessAttributes(rowItem, item);
                // Each bind starts a new events request for the page and shows a progress
                // indicator.
                loadProcessEvents(pnlEvents, item);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The item layout's root is a FrameLayout; ViewHolder keeps it as frame, and binding
            // looks up the attribute and event panels inside it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_quick_view_activity_item, parent, false);
            return new ViewHolder(view, true);
        }

        /**
         * removeInternal from UltimateViewAdapter removes from the shared list, so the activity's
         * items shrinks too.
         */
        public void removeItem(int position) {
            removeInternal(items, position);
        }

        @Override
        public int getAdapterItemCount() {
            // Counts only real items; the library's getItemCount builds on this count.
            return items.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        public class ViewHolder extends UltimateRecyclerviewViewHolder {
            public FrameLayout frame;

            public ViewHolder(View itemView, boolean full) {
                super(itemView);

                // frame stays null when full is false; onCreateViewHolder always passes true.
                if (full) {
                    frame = (FrameLayout) itemView;
                }

            }
        }
    }
}
