/*
 * Runs the client side of a workflow step that may need a reason, an event form or a mobile
 * signature before it can go on. handleContinueResult reads a continue-process reply and does one
 * of four things: reports the step done, shows a warning, opens the form screen, or opens the
 * reason or mobile-signature dialog. Signing takes four steps in order: phone entry,
 * initializeMobileSigning, finalizeMobileSigning with the returned transaction id, and, once a
 * signature arrives, a second continueProcess with HasSigned set. The singleton keeps the context
 * of the latest getInstance call in a static field and casts it to an Activity throughout, so
 * callers pass an Activity before each use. Phone number and spinner position can be remembered in
 * the EbaPrefs shared preferences.
 */
package com.solrabex.eba.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solrabex.eba.R;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.components.eba.EbaLocalizationButton;
import com.solrabex.eba.components.eba.EbaLocalizationEditText;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.config.Defaults;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.FinalizeMobileSignItem;
import com.solrabex.eba.restApi.models.InitializeMobileSignItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.restApi.parameters.FinalizeMobileSigningParameter;
import com.solrabex.eba.restApi.parameters.InitializeMobileSigningParameter;
import com.solrabex.eba.ui.workflow.action.WorkflowActionDialog;
import com.solrabex.eba.ui.workflow.detail.WorkFlowEventFormDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Relies on the inherited getToken to put the session token on both signing requests.
 */
public class MobileSignManager extends BaseApi {

    /**
     * Overwritten by every getInstance call, so the manager's own dialogs, progress calls and API
     * calls use the screen that asked last, not the one that started the step.
     */
    private static Context context;
    /**
     * Created once, so the dialog, checkbox and selection fields below are shared by every screen
     * that uses the manager.
     */
    private static final MobileSignManager instance = new MobileSignManager();

    /**
     * The lock covers only this assignment, not later reads of the context from callbacks or
     * listeners.
     */
    public static synchronized MobileSignManager getInstance(Context c) {
        context = c;
        return instance;
    }

    /**
     * Handles the finalize reply and carries the continue parameter of the original step, because
     * the finalize reply alone cannot resume the workflow.
     */
    private class FinalizeMobileSigningCallback extends ProgressCallback<FinalizeMobileSignItem> {
        private ContinueProcessParameter parameter;

        public FinalizeMobileSigningCallback(Context context, ContinueProcessParameter parameter) {
            super(context);
            this.parameter = parameter;
        }

        /**
         * Overrides the base onFinish with nothing; the progress indicator is closed in
         * handleResponse after the base class has processed the status.
         */
        @Override
        public void onFinish() {
        }

        @Override
        public void handleResponse(Integer status, String message, boolean hasContent, DoneCallback callback) {
            // Base handling runs first, then any progress indicator still showing is closed.
            super.handleResponse(status, message, hasContent, callback);
            AppHelper.getInstance(context).dismissProgress();
        }

        @Override
        public void onSuccess(FinalizeMobileSignItem response) {
            // Only a true Status together with a non-null SignatureBase64 resumes the workflow;
            // any other reply ends the signing chain here without a second continue call.
            if (response.Status && response.SignatureBase64 != null)
                ((Activity) context).runOnUiThread(() -> signAndContinue(parameter));
        }

        /**
         * Marks the step as signed and resends the same parameter object, so every field set
         * earlier, such as ReasonText, goes out again together with HasSigned true.
         */
        private void signAndContinue(ContinueProcessParameter parameter) {
            parameter.HasSigned = true;
            ProcessApi2.getInstance(context).continueProcess(parameter, new ProgressCallback<ContinueProcessItem>(context) {
                @Override
                public void onFinish() {
                    AppHelper.getInstance(context).dismissProgress();
                }

                // Any successful reply, whatever it holds, leads to the workflow management
                // screen.
                @Override
                public void onSuccess(ContinueProcessItem response) {
                    ((Activity) context).runOnUiThread(this::openWorkflow);
                }

                private void openWorkflow() {
                    openWorkflowManagement();
                }
            });
        }
    }

    /**
     * Second signing request; its callback receives the continue parameter so the step can be
     * resumed once a signature comes back.
     */
    private void finalizeMobileSigning(FinalizeMobileSigningParameter parameter, ContinueProcessParameter continueProcessParameter) {
        ProcessApi2.getInstance(context).finalizeMobileSigning(parameter, new FinalizeMobileSigningCallback(context, continueProcessParameter));
    }

    /**
     * Turns the initialize reply into the finalize request, combining its TransactionUUID with the
     * document settings of the continue result it was created with.
     */
    private class InitializeMobileSigningCallback extends ProgressCallback<InitializeMobileSignItem> {
        private ContinueProcessItem continueProcessItem;
        private ContinueProcessParameter continueProcessParameter;

        public InitializeMobileSigningCallback(Context context, ContinueProcessItem continueProcessItem, ContinueProcessParameter continueProcessParameter) {
            super(context);
            this.continueProcessItem = continueProcessItem;
            this.continueProcessParameter = continueProcessParameter;
        }

        /**
         * Empty for the same reason as in the finalize callback: the indicator is closed in
         * handleResponse instead.
         */
        @Override
        public void onFinish() {
        }

        @Override
        public void handleResponse(Integer status, String message, boolean hasContent, DoneCallback callback) {
            super.handleResponse(status, message, hasContent, callback);
            // Closes the indicator opened in initializeMobileSigning.
            AppHelper.getInstance(context).dismissProgress();
        }

        @Override
        public void onSuccess(InitializeMobileSignItem response) {
            FinalizeMobileSigningParameter finalizeMobileSigningParameter = new FinalizeMobileSigningParameter();
            // Uses the same rule as prepareMobileSigning, so both requests carry the same format:
            // UseEmbeddedPDFSignature true gives Defaults.defaultMode, false gives
            // Defaults.currentMode.
            finalizeMobileSigningParameter.sFormat = continueProcessItem.Document.UseEmbeddedPDFSignature ? Defaults.defaultMode : Defaults.currentMode;
            finalizeMobileSigningParameter.transactionUUID = response.TransactionUUID;
            finalizeMobileSigningParameter.path = continueProcessItem.Document.Path;
            finalizeMobileSigningParameter.isKepMail = continueProcessItem.Document.IsKepMail;
            finalizeMobileSigningParameter.kepMessageId = continueProcessItem.Document.KepMessageId;
            // Taken from the server's continue result, not from the parameter, whose HasSigned
            // handleContinueResult has already reset to false.
            finalizeMobileSigningParameter.isCounter = continueProcessItem.HasSigned;
            finalizeMobileSigningParameter.Token = getToken(context);
            ((Activity) context).runOnUiThread(() -> finalizeSigning(finalizeMobileSigningParameter, continueProcessParameter));
        }

        private void finalizeSigning(FinalizeMobileSigningParameter finalizeParameter, ContinueProcessParameter continueParameter) {
            finalizeMobileSigning(finalizeParameter, continueParameter);
        }
    }

    /**
     * Shows the localized progress indicator before sending; the callback's handleResponse closes
     * it.
     */
    private void initializeMobileSigning(InitializeMobileSigningParameter parameter, ContinueProcessItem continueProcessItem, ContinueProcessParameter continueProcessParameter) {
        AppHelper.getInstance(context).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(context).initializeMobileSigning(parameter, new InitializeMobileSigningCallback(context, continueProcessItem, continueProcessParameter));
    }

    /**
     * Note the argument order changes: prepareMobileSigning takes the phone number before the
     * operator position.
     */
    private void startMobileSigningOnUi(ContinueProcessItem continueProcessItem, int selectedItem, String phoneNumber, ContinueProcessParameter continueProcessParameter) {
        ((Activity) context).runOnUiThread(() -> prepareMobileSigning(continueProcessItem, phoneNumber, selectedItem, continueProcessParameter));
    }

    /**
     * Sets RESULT_OK on the current Activity, then opens the workflow management screen as a new
     * task that replaces the current one.
     */
    private void openWorkflowManagement() {
        Intent intent = new Intent(context, WorkflowManagementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        new ActivityLauncher((Activity) context, intent, false).execute();
    }

    /**
     * Builds the initialize request from the document settings of the continue result plus the
     * user's phone number and spinner position, then sends it.
     */
    private void prepareMobileSigning(ContinueProcessItem continueProcessItem, String phoneNumber,
                                      int selectedItem, ContinueProcessParameter continueProcessParameter) {
        final InitializeMobileSigningParameter parameter = new InitializeMobileSigningParameter();
        parameter.sFormat = continueProcessItem.Document.UseEmbeddedPDFSignature ? Defaults.defaultMode : Defaults.currentMode;
        parameter.phoneNumber = phoneNumber;
        parameter.filePath = continueProcessItem.Document.Path;
        parameter.mobileOperator = selectedItem; // taken from mobileOperator parameter
        parameter.messageToDisplay = "";
        parameter.sType = continueProcessItem.SignType;
        parameter.embeddedSignature = continueProcessItem.Document.UseEmbeddedPDFSignature;
        parameter.useLogo = continueProcessItem.Document.SignatureVisibilityOnPage;
        parameter.logoDescription = continueProcessItem.Document.SignatureText;
        parameter.topLeftX = continueProcessItem.Document.SignatureLeftPosition;
        parameter.topLeftY = continueProcessItem.Document.SignatureTopPosition;
        // The signature box is sent as two corners; with left 50, top 100, width 200 and height 80
        // it runs from (50, 100) to (250, 180).
        parameter.bottomRightX = parameter.topLeftX + continueProcessItem.Document.SignatureWidth;
        parameter.bottomRightY = parameter.topLeftY + continueProcessItem.Document.SignatureHeight;
        parameter.isKepMail = continueProcessItem.Document.IsKepMail;
        parameter.kepMessageId = continueProcessItem.Document.KepMessageId;
        parameter.dontCreateRecord = continueProcessItem.Document.DontCreateRecord;
        parameter.refreshPackageXml = continueProcessItem.Document.RefreshPackageXml;
        parameter.pageNumber = continueProcessItem.Document.SignatureVisiblePage;
        parameter.addTimeStamp = continueProcessItem.AddTimeStamp;
        parameter.Token = getToken(context);
        initializeMobileSigning(parameter, continueProcessItem, continueProcessParameter);
    }

    /**
     * Rebound by each showReasonDialog; submitReason reads the text of the most recently built
     * dialog.
     */
    private EbaLocalizationEditText reasonEditText;
    private EbaLocalizationButton buttonContinue, buttonCancel;
    /**
     * Modal reason dialog that ignores taps outside it; while its dismiss listener is set, closing
     * it in any way also closes the progress indicator.
     */
    private void showReasonDialog(ContinueProcessParameter parameter) {
        final MaterialDialog md = new MaterialDialog.Builder(context)
                .customView(R.layout._view_dialog_reason, true)
                .theme(Theme.LIGHT)
                .showListener(dialogInterface -> AppHelper.getInstance(context).showKeyboard())
                .dismissListener(dialogInterface -> AppHelper.getInstance(context).dismissProgress())
                .build();
        md.setCanceledOnTouchOutside(false);
        buttonContinue = (EbaLocalizationButton) md.getCustomView().findViewById(R.id.ButtonContinue);
        buttonContinue.setOnClickListener(buttonView -> submitReason(parameter, md, buttonView));

        buttonCancel = (EbaLocalizationButton) md.getCustomView().findViewById(R.id.ButtonCancel);
        // Cancelling only closes the dialog and progress; the step is not continued and the
        // parameter is left unchanged.
        buttonCancel.setOnClickListener(buttonView -> {
            md.dismiss();
            AppHelper.getInstance(context).dismissProgress();
        });
        reasonEditText = (EbaLocalizationEditText) md.getCustomView().findViewById(R.id.TxtReason);
        md.show();
    }

    /**
     * Sends the reason with a new continue call, or warns and keeps the dialog open when the field
     * is empty.
     */
    private void submitReason(ContinueProcessParameter parameter, MaterialDialog md, View buttonView) {
        String reason = reasonEditText.getText().toString();
        // Nothing is sent for an empty reason; the warning is posted to the main thread on top of
        // the still-open dialog.
        if (TextUtils.isEmpty(reason)) {
            new Handler(context.getMainLooper()).post(() ->
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                            .setContentText(LanguageManager.getInstance().translate("1100432", "neden_giriniz"))
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                            .show()
            );
        } else {
            // Stored on the shared parameter, so a later signAndContinue resends the same reason.
            parameter.ReasonText = reason;
            AppHelper.getInstance(context).showProgress(LanguageManager.getInstanceWithContext(context).translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyiniz"));
            // Cleared first because md.dismiss() below would otherwise run dismissProgress and
            // hide the indicator shown just above while the request is still running.
            md.setOnDismissListener(null);
            ProcessApi2.getInstance(context).continueProcess(parameter, new ProgressCallback<ContinueProcessItem>(context) {

                @Override
                public void onFinish() {
                    AppHelper.getInstance(context).dismissProgress();
                }

                @Override
                public void onSuccess(ContinueProcessItem response) {
                    // The reply goes through handleContinueResult again, so a form, warning or
                    // signature can still follow the reason; only a true result closes the screen.
                    if (handleContinueResult(parameter, response)) {
                        // A quick-view screen shows a success alert and removes the item when it
                        // is confirmed; any other screen returns RESULT_OK and finishes at once.
                        if (context instanceof WorkflowQuickViewActivity) {
                            ((WorkflowQuickViewActivity) context).runOnUiThread(() ->
                                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                            .setContentText(LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi"))
                                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(sweetDialog -> {
                                                sweetDialog.dismissWithAnimation();
                                                ((WorkflowQuickViewActivity) context).removeItemAndFinish(false);
                                            })
                                            .show()
                            );
                        } else {
                            ((Activity) context).setResult(Activity.RESULT_OK, new Intent());
                            ((Activity) context).finish();
                        }
                    }
                }
            });
            // Dismissed as soon as the request is queued, not in the callback, so only the
            // progress indicator stays while it runs.
            md.dismiss();
        }
    }

    /**
     * Bound to the latest signature dialog; submitPhoneNumber reads it to decide whether to store
     * or clear the saved values.
     */
    private CheckBox rememberMeCheckbox;

// Class-level fields to hold the selected values
    private int mobileOperator;
    private String phoneNumber;

    private void promptReason(ContinueProcessParameter parameter) {
        showReasonDialog(parameter);
    }

    /**
     * Decides what a continue reply needs next and returns true only when the step is complete and
     * the caller may close its screen. Each false return has already started follow-up UI or a
     * warning, except the final fallthrough, which does nothing. Checks run in order, so HasKEP is
     * handled before HasValidation, and the EventId check comes before any form or signature
     * handling.
     */
    public boolean handleContinueResult(ContinueProcessParameter parameter, ContinueProcessItem continueProcessItem) {
        // Reset on every reply; only signAndContinue sets it back to true, just before resending.
        parameter.HasSigned = false;
        // Step finished: the server accepted the continue and no event form path is pending.
        if (continueProcessItem.ContinueStatus && continueProcessItem.EventFormPath == null)
            return true;
        else if (continueProcessItem.HasKEP || (continueProcessItem.HasSignature && continueProcessItem.Document == null)) {
            new Handler(context.getMainLooper()).post(() ->
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                            .setContentText(LanguageManager.getInstance().translate("1100431", "bu_isleme_web_uygulamasindan_devam_etmeniz_gerekmektedir"))
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .showCancelButton(false)
                            .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                            .show()
            );
            return false;
        } else if (continueProcessItem.HasValidation) {
            // Shows the server's ValidationDescription; confirming it also closes the fragment
            // tagged ApproveDialogFragment if present, which requires the context to be an
            // AppCompatActivity.
            new Handler(context.getMainLooper()).post(() ->
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                            .setContentText(continueProcessItem.ValidationDescription)
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .showCancelButton(false)
                            .setConfirmClickListener(dialog -> {
                                dialog.dismissWithAnimation();
                                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                                if (fm != null) {
                                    WorkflowActionDialog dialogFragment = (WorkflowActionDialog) fm.findFragmentByTag("ApproveDialogFragment");
                                    if (dialogFragment != null)
                                        dialogFragment.dismiss();
                                }
                            })
                            .show());

            return false;
        } else if (continueProcessItem.HasReason && !continueProcessItem.HasEventForm) {
            ((Activity) context).runOnUiThread(() -> promptReason(parameter));
            return false;
        } else {
            // With EventId 0 the form and signature checks are skipped and the step counts as
            // done.
            if (parameter.EventId == 0) {
                return true;
            } else {
                // Opens the form detail screen with the form path, caption, the three ids and
                // HasReason; this screen is left open, since false is returned.
                if (continueProcessItem.HasEventForm && continueProcessItem.EventFormPath != null) {
                    Intent intent = new Intent(context, WorkFlowEventFormDetailActivity.class);
                    intent.putExtra("EventFormPath", continueProcessItem.EventFormPath);
                    intent.putExtra("ProjectCaption", continueProcessItem.ProjectCaption);
                    intent.putExtra("EventId", parameter.EventId);
                    intent.putExtra("ProcessId", parameter.ProcessId);
                    intent.putExtra("RequestId", parameter.RequestId);
                    intent.putExtra("HasReason", continueProcessItem.HasReason);
                    context.startActivity(intent);
                    return false;
                } else if (continueProcessItem.HasEventForm && continueProcessItem.EventFormPath == null) {
                    new Handler(context.getMainLooper()).post(() ->
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                                    .setContentText(LanguageManager.getInstance().translate("1100431", "bu_isleme_web_uygulamasindan_devam_etmeniz_gerekmektedir"))
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(dialog -> dialog.dismissWithAnimation())
                                    .show());
                    return false;
                } else if (continueProcessItem.HasSignature && continueProcessItem.Document != null) {
                    AppHelper.getInstance(context).dismissProgress();
                    ((Activity) context).runOnUiThread(() ->
                            showMobileSignatureDialog(continueProcessItem, parameter)
                    );
                    return false;
                }
            }
        }
        // Reached when EventId is set but no form or signature case applies; returns false without
        // any UI.
        return false;
    }

    /**
     * Builds a plain AlertDialog around the mobile signature layout, prefills it from the
     * preferences and wires the sign button to submitPhoneNumber.
     */
    private void showMobileSignatureDialog(ContinueProcessItem continueProcessItem, ContinueProcessParameter continueProcessParameter) {
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout._view_mobile_signature, null);

        Spinner spinnerMobileOperator = dialogView.findViewById(R.id.mobileOperator);
        EbaLocalizationEditText phoneNumberEditText = dialogView.findViewById(R.id.phoneNumber);
        EbaLocalizationButton buttonSign = dialogView.findViewById(R.id.btnSign);

        TextView txtMobileOperator = (EbaLocalizationTextView) dialogView.findViewById(R.id.txtMobileOperator);
        TextView txtGsmNumber = (EbaLocalizationTextView) dialogView.findViewById(R.id.txtGsmNumber);
        TextView txtMobileSign = (EbaLocalizationTextView) dialogView.findViewById(R.id.LblEvents);

        rememberMeCheckbox = dialogView.findViewById(R.id.remember_me_gsm);
        rememberMeCheckbox.setChecked(true);  // Default olarak işaretli

        // SharedPreferences'ten saklanan değerleri al
        String savedPhoneNumber = getSavedPhoneNumber();
        int savedMobileOperator = getSavedMobileOperator();

        // Saklanan değerleri uygun alanlara ayarla
        spinnerMobileOperator.setSelection(savedMobileOperator);
        if (!TextUtils.isEmpty(savedPhoneNumber)) {
            phoneNumberEditText.setText(savedPhoneNumber);
        }

        // Labels, hint and button text come from LanguageManager, with the second argument as the
        // fallback key.
        txtMobileOperator.setText(LanguageManager.getInstance().translate("1700148", "gsm_operator"));
        txtGsmNumber.setText(LanguageManager.getInstance().translate("1700149", "gsm_number"));
        phoneNumberEditText.setHint(LanguageManager.getInstance().translate("1700150", "enter_gsm_number"));
        buttonSign.setText(LanguageManager.getInstance().translate("1700151", "sign"));
        txtMobileSign.setText(LanguageManager.getInstance().translate("1700147", "mobile_sign"));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();
        dialog.setIcon(context.getResources().getDrawable(R.drawable.mobile_signature));
        dialog.setView(dialogView);
        dialog.show();

        // Keeps the mobileOperator field in step with the spinner, since that field is what gets
        // sent and saved.
        spinnerMobileOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mobileOperator = position;  // Save the selected position as mobileOperator
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing here
            }
        });

        // The dialog closes only when a number was entered; with an empty field it stays open and
        // submitPhoneNumber shows its warning over it.
        buttonSign.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(phoneNumberEditText.getText()))
                dialog.dismiss();
            submitPhoneNumber(phoneNumberEditText, continueProcessItem, continueProcessParameter, v);
        });
    }

    /**
     * Saves or clears the remembered values according to the checkbox, then starts signing; with
     * an empty number it only warns.
     */
    private void submitPhoneNumber(EbaLocalizationEditText phoneNumberEditText, ContinueProcessItem continueProcessItem, ContinueProcessParameter continueProcessParameter, View view) {
        if (!TextUtils.isEmpty(phoneNumberEditText.getText())) {
            phoneNumber = phoneNumberEditText.getText().toString();

            // Checked: both values are written with commit. Unchecked: both are removed, but only
            // if a phone number is stored, since the check looks at the number alone.
            if (rememberMeCheckbox.isChecked()) {
                saveMobileOperator(mobileOperator);
                savePhoneNumber(phoneNumber);
            } else {
                if (!TextUtils.isEmpty(getSavedPhoneNumber())) {
                    clearMobileOperator();
                    clearPhoneNumber();
                }
            }

            // Starts signing with the field values, not values re-read from the dialog views.
            startMobileSigningOnUi(continueProcessItem, mobileOperator, phoneNumber, continueProcessParameter);
        } else {
            // Shown directly rather than posted, because this runs from the button click on the UI
            // thread.
            SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"));
            dialog.setContentText(LanguageManager.getInstance().translate("1700152", "gsm_bos_gecilemez"));
            dialog.setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"));
            dialog.showCancelButton(false);
            dialog.setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
            dialog.show();
        }
    }

    /**
     * commit writes synchronously, so the saved position is on disk before signing starts.
     */
    public void saveMobileOperator(int mobileOperator) {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("MobileOperator", mobileOperator);
        editor.commit();
    }

    public void savePhoneNumber(String phoneNumber) {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PhoneNumber", phoneNumber);
        editor.commit();
    }

    /**
     * The default 0 makes the spinner start on its first entry when nothing was saved.
     */
    public int getSavedMobileOperator() {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return sharedPref.getInt("MobileOperator", 0);  // Varsayılan olarak 0 döner
    }

    /**
     * Returns null when nothing is stored; the dialog then leaves the field empty and
     * submitPhoneNumber skips clearing.
     */
    public String getSavedPhoneNumber() {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return sharedPref.getString("PhoneNumber", null);
    }

    // SharedPreferences'ten mobileOperator değerini sil
    public void clearMobileOperator() {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("MobileOperator");
        editor.apply(); // Silme işlemini asenkron yapar
    }

    // SharedPreferences'ten phoneNumber değerini sil
    public void clearPhoneNumber() {
        // apply updates the in-memory preferences at once, so a getSavedPhoneNumber right after
        // already sees the removal.
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("PhoneNumber");
        editor.apply(); // Silme işlemini asenkron yapar
    }
}
