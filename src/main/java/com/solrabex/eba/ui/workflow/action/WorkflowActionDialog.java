/*
 * Full-screen dialog that lists the actions (events) available for one workflow request and runs
 * the chosen one. The ProcessItem travels as JSON: in the arguments under "ProcessItem", and in
 * saved state under "RequestItem". onCreate reads the arguments, then onActivityCreated replaces
 * the item from saved state if there is one. onActivityCreated then finds the views, takes the
 * host WorkflowDetailActivity and calls loadActions. loadActions fetches the current process,
 * builds one button per event and shows or hides each one by ownership. A button hands its event
 * index to the host's document fragment. continueProcess sends the chosen event and, on success,
 * either reloads the actions or returns to the workflow list.
 */
package com.solrabex.eba.ui.workflow.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.MobileSignManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.OwnedStatusItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.google.gson.Gson;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import cn.pedant.SweetAlert.SweetAlertDialog;

import androidx.fragment.app.DialogFragment;

import mehdi.sakout.fancybuttons.FancyButton;

public class WorkflowActionDialog extends DialogFragment {
    /**
     * Set in onActivityCreated; every later call (progress, API, runOnUiThread, button clicks)
     * depends on it, so nothing here may run before that.
     */
    private WorkflowDetailActivity activity;
    /**
     * Holds the event buttons; loadActions clears it before rebuilding.
     */
    private LinearLayout actionContainer;
    private CircleProgressBar progressBar;
    /**
     * Source of the ids for getProcessEvent and of the Events list that continueProcess indexes
     * into. It is not replaced by the freshly loaded process.
     */
    private ProcessItem processItem;
    /**
     * Becomes true only after buttons have been built from a non-null first process.
     */
    private boolean actionsLoaded;

    /**
     * The intent is set as the host activity's result with RESULT_OK and also launched. NEW_TASK
     * with CLEAR_TASK clears the task, so the detail screen is not left on the back stack.
     */
    private void returnToWorkflowList() {
        Intent intent = new Intent(getActivity(), WorkflowManagementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().setResult(Activity.RESULT_OK, intent);
        new ActivityLauncher(getActivity(), intent, false).execute();
    }

    /**
     * Shows a progress dialog, then asks for the process events by ProcessId and RequestId.
     * onFinish closes the progress dialog whether or not the request succeeds. onSuccess does all
     * view work through runOnUiThread.
     */
    private void loadActions() {
        AppHelper.getInstance(activity).showProgress(
                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
        );

        ProcessApi2.getInstance(activity).getProcessEvent(processItem.ProcessId, processItem.RequestId, new ProgressCallback<AllProcessItem>(activity) {
            @Override
            public void onFinish() {
                AppHelper.getInstance(activity).dismissProgress();
            }

            @Override
            public void onSuccess(final AllProcessItem response) {
                // An empty list means there are no actions to show. In that case only
                // OWNED_BY_ANOTHER gives feedback; any other status leaves the container as it
                // was.
                if (response.Processes.size() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first process in the response is used; a null entry leaves
                            // the container and actionsLoaded unchanged.
                            ProcessItem process = response.Processes.get(0);
                            if (process != null) {
                                // Clearing the container first keeps buttons from piling up when
                                // loadActions runs again after an event with Id 0.
                                actionContainer.removeAllViews();

                                //Add actions
                                int eventIndex = 0;
                                boolean showDetailRequestMessage = false;
                                for (final EventItem event : process.Events) {
                                    final ContinueProcessParameter payload = new ContinueProcessParameter();
                                    payload.ProcessId = process.ProcessId;
                                    payload.RequestId = process.RequestId;
                                    payload.EventId = event.Id;
                                    payload.ReasonText = "";

                                    FancyButton evButton = AppHelper.getInstance(activity).createButton(event.Text);
                                    actionContainer.addView(evButton);

                                    // The index counts hidden buttons too, so eIndex always
                                    // matches the event's position in process.Events.
                                    final int eIndex = eventIndex;
                                    evButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            // new Handler() binds to the click thread's looper, so
                                            // progress and continuation start 250 ms after the
                                            // click returns.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppHelper.getInstance(activity).showProgress(
                                                            LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                                            LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                                                    );

                                                    // The index goes to the host's document fragment,
                                                    // not to this dialog's continueProcess.
                                                    activity.documentFragment.continueProcess(eIndex);
                                                }
                                            }, 250);
                                        }
                                    });

                                    // When OwnRequestShowEvents is false, ownership filters the
                                    // buttons. Example: events with Ids 0, 5 and 7 and status
                                    // NOT_OWNED leave only the Id 0 button visible.
                                    // OWNED_BY_CURRENT keeps all buttons and relabels Id 0.
                                    // OWNED_BY_ANOTHER hides every button and flags the ownership
                                    // alert.
                                    if (!process.OwnRequestShowEvents) {
                                        switch (process.OwnedStatus) {
                                            case OwnedStatusItem.NOT_OWNED:
                                                if (event.Id != 0) {
                                                    evButton.setVisibility(View.GONE);
                                                }
                                                break;
                                            case OwnedStatusItem.OWNED_BY_CURRENT:
                                                if (event.Id == 0) {
                                                    evButton.setText(LanguageManager.getInstance().translate("1701030", "Back the request"));
                                                }

                                                break;
                                            case OwnedStatusItem.OWNED_BY_ANOTHER:
                                                showDetailRequestMessage = true;
                                                evButton.setVisibility(View.GONE);
                                                break;
                                        }
                                    } else {
                                        // When OwnRequestShowEvents is true there is no NOT_OWNED
                                        // case, so every button stays visible; the other two
                                        // statuses act as in the branch above.
                                        switch (process.OwnedStatus) {
                                            case OwnedStatusItem.OWNED_BY_CURRENT:
                                                if (event.Id == 0) {
                                                    evButton.setText(LanguageManager.getInstance().translate("1701030", "Back the request"));
                                                }
                                                break;
                                            case OwnedStatusItem.OWNED_BY_ANOTHER:
                                                showDetailRequestMessage = true;
                                                evButton.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                    ++eventIndex;
                                }

                                // Only one alert is shown, after the loop, even when many buttons
                                // were hidden. Confirming it leaves for the workflow list, since
                                // the request cannot be acted on here.
                                if (showDetailRequestMessage) {
                                    // OwnedById is put in place of "{0}" with String.replace,
                                    // which needs a non-null replacement.
                                    String showDetailMessage = LanguageManager.getInstance().translate("1800334", "Flow already owned by {0}").replace("{0}", process.OwnedById);
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.app_name))
                                            .setContentText(showDetailMessage)
                                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    returnToWorkflowList();
                                                }
                                            }).show();
                                }

                                actionsLoaded = true;
                            }
                        }
                    });
                } else {
                    // With no processes, ownership is read from the response itself, so a request
                    // held by someone else still gets the alert and the route back to the list.
                    if (response.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String showDetailMessage = LanguageManager.getInstance().translate("1800334", "Flow already owned by {0}").replace("{0}", response.OwnedById);
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.app_name))
                                        .setContentText(showDetailMessage)
                                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                returnToWorkflowList();
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stores the item as JSON under "ProcessItem"; onCreate reads it back, so the fragment can be
     * rebuilt by the framework without constructor arguments.
     */
    public static WorkflowActionDialog newInstance(ProcessItem processItem) {
        WorkflowActionDialog dialogFragment = new WorkflowActionDialog();
        Bundle args = new Bundle();
        args.putString("ProcessItem", new Gson().toJson(processItem));
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * index must be a valid position in processItem.Events. EventFormId is always -1 and
     * ReasonText is empty. An event with Id 0 reloads the actions after success and keeps the
     * dialog open. Any other event returns to the workflow list after success, first asking for
     * confirmation when event.Confirm is set.
     */
    public void continueProcess(int index) {
        final EventItem event = processItem.Events.get(index);
        final ContinueProcessParameter payload = new ContinueProcessParameter();
        payload.ProcessId = processItem.ProcessId;
        payload.RequestId = processItem.RequestId;
        payload.EventId = event.Id;
        payload.EventFormId = -1;
        payload.ReasonText = "";

        if (event.Id == 0) {
            AppHelper.getInstance(activity).showProgress(
                    LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                    LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
            );

            ProcessApi2.getInstance(activity).continueProcess(payload, new ProgressCallback<ContinueProcessItem>(activity) {
                @Override
                public void onFinish() {
                    AppHelper.getInstance(activity).dismissProgress();
                }

                @Override
                public void onSuccess(final ContinueProcessItem result) {
                    // The next step runs only when MobileSignManager's handleContinueResult
                    // returns true for this payload and result.
                    if (MobileSignManager.getInstance(activity).handleContinueResult(payload, result)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadActions();
                            }
                        });
                    }
                }
            });
        } else {
            // Cancel only closes the warning. Yes shows progress, sends the event, then closes the
            // warning at once without waiting for the response.
            if (event.Confirm) {
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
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
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                AppHelper.getInstance(activity).showProgress(
                                        LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                        LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                                );

                                ProcessApi2.getInstance(activity).continueProcess(payload, new ProgressCallback<ContinueProcessItem>(activity) {
                                    @Override
                                    public void onFinish() {
                                        AppHelper.getInstance(activity).dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(final ContinueProcessItem result) {
                                        if (MobileSignManager.getInstance(activity).handleContinueResult(payload, result)) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    returnToWorkflowList();
                                                }
                                            });
                                        }
                                    }
                                });

                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            } else {
                AppHelper.getInstance(activity).showProgress(
                        LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                        LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                );

                // Same request and success handling as the confirmed path, but with no warning
                // dialog.
                ProcessApi2.getInstance(activity).continueProcess(payload, new ProgressCallback<ContinueProcessItem>(activity) {
                    @Override
                    public void onFinish() {
                        AppHelper.getInstance(activity).dismissProgress();
                    }

                    @Override
                    public void onSuccess(final ContinueProcessItem result) {
                        if (MobileSignManager.getInstance(activity).handleContinueResult(payload, result)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    returnToWorkflowList();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.workflow_detail_activity_action_dialog_fragment);
        // The transparent background lets the layout draw its own panel over the full screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state, read under "RequestItem", replaces the item from the arguments because it
        // reflects the last saved instance.
        if (savedInstanceState != null) {
            processItem = new Gson().fromJson(savedInstanceState.getString("RequestItem"), ProcessItem.class);
        }
        // The views come from the Dialog, whose content was set in onCreateDialog, since this
        // fragment has no view of its own.
        actionContainer = (LinearLayout) getDialog().findViewById(R.id.PnlEventContainer);

        progressBar = (CircleProgressBar) getDialog().findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The host must be a WorkflowDetailActivity or the cast throws. loadActions runs each time
        // the fragment is attached to a new activity, so actions are fetched again after
        // recreation.
        activity = (WorkflowDetailActivity) getActivity();
        loadActions();

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Written under "RequestItem", the key onActivityCreated reads, not the "ProcessItem" key
        // used for the arguments.
        savedState.putString("RequestItem", new Gson().toJson(processItem));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing arguments bundle leaves processItem null until saved state supplies one in
            // onActivityCreated.
            processItem = new Gson().fromJson(args.getString("ProcessItem"), ProcessItem.class);
        }
    }
}
