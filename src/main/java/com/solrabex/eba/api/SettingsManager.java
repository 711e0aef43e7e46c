/*
 * Sends password-change requests to the server and keeps three notification on/off flags in the
 * "EbaPrefs" shared preferences, the same file PushRegistrar uses for the device id.
 * changePassword builds a parameter from the current token and the three password strings.
 * PasswordCallback sends the outcome to the caller's ProgressCallback and, on a server error,
 * offers a retry that resubmits the same three strings. The flag getters return false when nothing
 * was stored, and the setters write with apply(). Every method uses the context last passed to
 * getInstance.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.ChangePasswordParameter;

import retrofit2.Response;

public class SettingsManager extends BaseApi {
    // Static objects
    private static final SettingsManager INSTANCE = new SettingsManager();
    /**
     * Static, so each getInstance call replaces the context used by every method, including
     * retries that run later.
     */
    private static Context appContext;


    /**
     * Private constructor; use getInstance.
     */
    private SettingsManager() {
    }

    /**
     * Stores the given context and returns the shared instance.
     */
    public static synchronized SettingsManager getInstance(Context appContext) {
        SettingsManager.appContext = appContext;
        return INSTANCE;
    }

    /**
     * Changes the current user's password.
     *
     * @param currentPassword    The current password.
     * @param newPassword        The new password.
     * @param newPasswordConfirm The confirmation of the new password.
     * @param progressCallback   the callback to be passed.
     */
    public void changePassword(String currentPassword, String newPassword, String newPasswordConfirm, ProgressCallback<StatusInfoItem> progressCallback) {
        // The new password and its confirmation are both sent as given; they are not compared
        // locally.
        ChangePasswordParameter parameter = new ChangePasswordParameter();
        parameter.Token = getToken(appContext);
        parameter.CurrentPassword = currentPassword;
        parameter.NewPassword = newPassword;
        parameter.NewPasswordAgain = newPasswordConfirm;

        // The caller's callback is passed twice, once to the ErrorHandlingCallback superclass and
        // once as the field that onResponse reports to.
        getService(appContext).changePassword(parameter).enqueue(new PasswordCallback(appContext, progressCallback, true, progressCallback, currentPassword, newPassword, newPasswordConfirm));
    }

    /**
     * Returns false when the key was never written, so every notification type starts out disabled
     * until a setter stores true.
     */
    public boolean isApproveNotificationEnabled(){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
       return  sharedPref.getBoolean("Setting_Notification_Approve_Status", false);
    }

    public boolean isMessageNotificationEnabled(){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return  sharedPref.getBoolean("Setting_Notification_Message_Status", false);
    }

    public boolean isNotificationEnabled(){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return  sharedPref.getBoolean("Setting_Notification_Notification_Status", false);
    }

    /**
     * apply() makes the new value visible to the getters at once and saves it to disk in the
     * background.
     */
    public void setApproveNotificationEnabled(boolean status){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean("Setting_Notification_Approve_Status", status);

        prefEditor.apply();
    }
    public void setMessageNotificationEnabled(boolean status){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean("Setting_Notification_Message_Status", status);

        prefEditor.apply();
    }

    public void setNotificationEnabled(boolean status){
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean("Setting_Notification_Notification_Status", status);

        prefEditor.apply();
    }

    /**
     * Holds the three password strings so that a retry can resubmit exactly what the user entered.
     */
    class PasswordCallback extends ErrorHandlingCallback<StatusInfoItem> {
        private final ProgressCallback callback;
        private final String currentPass;
        private final String newPass;
        private final String newPassConfirm;

        PasswordCallback(Context appContext, ProgressCallback<StatusInfoItem> callback, boolean showErrorMessage, ProgressCallback<StatusInfoItem> progressCallback, String currentPassword, String newPassword, String newPasswordConfirm) {
            super(appContext, callback, showErrorMessage);
            this.callback = progressCallback;
            this.currentPass = currentPassword;
            this.newPass = newPassword;
            this.newPassConfirm = newPasswordConfirm;
        }

        /**
         * A true Status calls onSuccess. Otherwise handleResponse gets the server error and a
         * retry hook. onFinish runs after either branch.
         */
        @Override
        public void onResponse(Response<StatusInfoItem> response) {
            StatusInfoItem value = response.body();
            if (value.Status) {
                callback.onSuccess(value);

            } else
                callback.handleResponse(value.ErrorCode, value.ErrorMessage, true, new RetryPasswordCallback(this));

            callback.onFinish();
        }

        class RetryPasswordCallback implements DoneCallback {
            private final PasswordCallback parentClass;

            RetryPasswordCallback(PasswordCallback parent) {
                this.parentClass = parent;
            }

            @Override
            public void onDone() {
                // Calls changePassword again, so a fresh token is read while the stored passwords
                // and callback are reused.
                SettingsManager.this.changePassword(parentClass.currentPass, parentClass.newPass, parentClass.newPassConfirm, parentClass.callback);
            }
        }
    }
}
