/*
 * Callback base that reacts to the service's numeric error codes. Code 1 either logs in again with
 * the remembered credentials, showing a progress dialog meanwhile, or sends the user to the login
 * screen. Codes 2 and 3 always go to the login screen. Any other code raises an optional alert
 * showing the code and message. The login call uses an anonymous ProgressCallback that shares this
 * instance's progressDialog field, so it can dismiss the dialog this instance showed.
 */
package com.solrabex.eba.api.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.ui.login.LoginActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * A {@link LoadCallback} that handles web service error codes: it logs in again with the remembered
 * credentials while showing a progress dialog, redirects to the login screen or shows the error.
 *
 * @param <T> The requested data type.
 */
public abstract class ProgressCallback<T> implements LoadCallback<T> {
    /**
     * Must be an Activity for the re-login progress dialog to appear; other contexts still work
     * for redirects and alerts.
     */
    private final Context context;
    /**
     * Private, so the anonymous login callback inside handleResponse reads and writes this outer
     * instance's field, not a field of its own.
     */
    private SweetAlertDialog progressDialog;

    /**
     * @param context The current context
     */
    public ProgressCallback(Context context) {
        this.context = context;
    }

    /**
     * Logs out first, so the login screen starts without a stored session. NEW_TASK with
     * CLEAR_TASK replaces the whole task, so Back cannot return to the screen that failed.
     */
    protected void redirectToLogin() {
        AuthRepository.getInstance(context).logout();
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * statusCode is unboxed for the comparisons, so it must not be null. Example: code 500 with
     * message "Internal" and showAlert true gives the text "Error_Code : 500" plus a newline plus
     * "Internal", using the translated label.
     */
    private void handleWebServiceError(Integer statusCode, String message, boolean showAlert) {
        if (statusCode == 1 || statusCode == 2 || statusCode == 3) {
            redirectToLogin();
        } else {
            if (showAlert) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = LanguageManager.getInstance().translate("1100434", "Error_Code") + " : " + statusCode + "\n"
                                + message;
                        AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100433", "Web Service Error"), errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Code 1 with remember-me set starts a new login; when login succeeds, doneCallback.onDone is
     * called, so callers must pass a non-null doneCallback in that case. Every other code goes to
     * handleWebServiceError.
     */
    public void handleResponse(Integer statusCode, String message, boolean showAlert, final DoneCallback doneCallback) {
        if (statusCode == 1) {
            if (AuthRepository.getInstance(context).isRememberMe()) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog needs a live Activity window, so it is skipped when the
                        // context is not an Activity or is finishing.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            progressDialog.setTitleText(LanguageManager.getInstance().translate("1100370", "yukleniyor"));
                            progressDialog.setContentText(LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
                            progressDialog.setCancelable(false);

                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    }
                });
                //Log in again with the remembered credentials
                AuthRepository.getInstance(context).login(
                        AuthRepository.getInstance(context).getUsername(),
                        AuthRepository.getInstance(context).getPassword(),
                        LanguageManager.getInstance().getLanguage().Name,
                        AuthRepository.getInstance(context).getDomain().Value,
                        new ProgressCallback<LoginItem>(context) {
                            @Override
                            public void onSuccess(LoginItem loginItem) {
                                // With two-factor authentication on, the token is not saved and
                                // the user goes to the login screen instead. doneCallback still
                                // runs after either branch.
                                if (!loginItem.LoginToken.twoFactorAuthenticationEnabledField) {
                                    //Save token on login
                                    AuthRepository.getInstance(context).saveToken(loginItem.LoginToken);
                                } else {
                                    redirectToLogin();
                                }
                                doneCallback.onDone();
                            }

                            @Override
                            public void onFinish() {
                                // Both the show and the dismiss are posted to the main looper, and
                                // the show was queued first, so the dismiss runs after it.
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                // Cleared so a later dismiss does not touch a dialog
                                                // that is already closed.
                                                progressDialog = null;
                                            }
                                        }
                                    }
                                });
                            }
                        });
            } else {
                redirectToLogin();
            }
        } else {
            handleWebServiceError(statusCode, message, showAlert);
        }
    }
}
