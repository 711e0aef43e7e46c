/*
 * Stores the device id in the "EbaPrefs" shared preferences and sends the user's three
 * push-notification flags to the server, together with the token, the device id, the server alias,
 * the OS name and a local timestamp. updatePushSettings reads the alias from AuthRepository and
 * the device id from preferences, and sends the request only when both are non-empty.
 * UpdateCallback forwards a success to the caller's ProgressCallback, or passes the server's error
 * with a retry hook that calls updatePushSettings again with the same flags. Preferences, token
 * and service all use the context last given to getInstance.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.PushNotSetProperties;

import java.util.Calendar;

import retrofit2.Response;

public class PushRegistrar extends BaseApi {
    // Static objects
    private static final PushRegistrar INSTANCE = new PushRegistrar();
    private static Context appContext;


    /**
     * Private constructor; use getInstance.
     */
    private PushRegistrar() {
    }

    /**
     * Stores the given context and returns the shared instance.
     */
    public static synchronized PushRegistrar getInstance(Context appContext) {
        PushRegistrar.appContext = appContext;
        return INSTANCE;
    }

    /**
     * Returns the empty string when no id was ever stored, which makes updatePushSettings skip its
     * request.
     */
    public String getDeviceId() {
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        sharedPref.getString("Device_Id", "");
        String value = sharedPref.getString("Device_Id", "");

        return value;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getDeviceId already sees the new id.
     */
    public void setDeviceId(String deviceId) {
        SharedPreferences sharedPref = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString("Device_Id", deviceId);
        prefEditor.apply();
    }

    /**
     * Updates the push settings for current user.
     * Nothing is sent when the server alias or the device id is empty.
     *
     * @param hasApprove       Approve notification state.
     * @param hasNotification  Notification notification state.
     * @param hasMessage       Message notification state.
     * @param progressCallback the callback to be passed.
     */
    public void updatePushSettings(int hasApprove, int hasNotification, int hasMessage, ProgressCallback<StatusInfoItem> progressCallback) {
        AuthRepository authRepository = AuthRepository.getInstance(appContext);

        StringPair aliases = authRepository.getServerAlias();
        // With no alias pair the method returns without sending, and the progress callback
        // receives neither onSuccess nor onFinish. Only the pair's second element is sent.
        if (aliases != null) {
            String serverAlias = aliases.second;
            Calendar calendar = Calendar.getInstance();
            // Built from the device's default calendar. The month gets +1 because Calendar.MONTH
            // starts at zero, and no field is zero-padded, so month index 2 becomes "3" and minute
            // 7 stays "7" rather than "07".
            String lastLoginDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " +
                    calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);


            PushNotSetProperties parameter = new PushNotSetProperties();
            parameter.Token = getToken(appContext);
            parameter.HasApprove = hasApprove;
            parameter.HasNotification = hasNotification;
            parameter.HasMessage = hasMessage;
            parameter.DeviceId = getDeviceId();
            parameter.Alias = serverAlias;
            parameter.Os = "android";
            parameter.LastLoginDate = lastLoginDate;


            // Both the alias and the stored device id must be non-empty. Otherwise nothing is
            // enqueued and the caller's callback is never invoked.
            if(!TextUtils.isEmpty(serverAlias) && !TextUtils.isEmpty(parameter.DeviceId))
                getService(appContext).setPushNotificationStatus(parameter).enqueue(new UpdateCallback(appContext, progressCallback, true, progressCallback, hasApprove, hasNotification, hasMessage));
        }
    }

    /**
     * Keeps the three flags and the caller's callback so that a retry can resend the same
     * settings. The same callback is also passed to the superclass.
     */
    class UpdateCallback extends ErrorHandlingCallback<StatusInfoItem> {
        private final ProgressCallback callback;
        private final int approve;
        private final int notification;
        private final int message;

        UpdateCallback(Context appContext, ProgressCallback<StatusInfoItem> callback, boolean showErrorMessage, ProgressCallback<StatusInfoItem> progressCallback, int hasApprove, int hasNotification, int hasMessage) {
            super(appContext, callback, showErrorMessage);
            this.callback = progressCallback;
            this.approve = hasApprove;
            this.notification = hasNotification;
            this.message = hasMessage;
        }

        /**
         * A true Status calls onSuccess. Otherwise the server's ErrorCode and ErrorMessage go to
         * handleResponse along with a retry hook. onFinish runs after either branch.
         */
        @Override
        public void onResponse(Response<StatusInfoItem> response) {
            StatusInfoItem value = response.body();
            if (value.Status) {
                callback.onSuccess(value);

            } else
                callback.handleResponse(value.ErrorCode, value.ErrorMessage, true, new RetryUpdateCallback(this));

            callback.onFinish();
        }

        class RetryUpdateCallback implements DoneCallback {
            private final UpdateCallback parentClass;

            RetryUpdateCallback(UpdateCallback parent) {
                this.parentClass = parent;
            }

            @Override
            public void onDone() {
                // Goes back through the public method, so the token, device id, alias and
                // timestamp are read again; only the three flags and the callback carry over.
                PushRegistrar.this.updatePushSettings(parentClass.approve, parentClass.notification, parentClass.message, parentClass.callback);
            }
        }
    }
}
