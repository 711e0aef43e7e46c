/*
 * Fetches a push token from GCM InstanceID for the sender id in resources and stores it through
 * PushRegistrar. It then tells local listeners with a "registrationComplete" broadcast. The work
 * runs on the IntentService worker thread, because getToken blocks.
 */
package com.solrabex.eba.receivers.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrabex.eba.R;
import com.solrabex.eba.api.PushRegistrar;
import com.google.android.gms.iid.InstanceID;

public class GcmRegisterService extends IntentService {
    private static final String TAG = GcmRegisterService.class.getSimpleName();

    public GcmRegisterService() {
        super(TAG);
    }

    private void registerToken() {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String deviceId = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);

            // A null token saves nothing and sends no broadcast. Any exception is printed and
            // swallowed, so on failure listeners hear nothing.
            if (deviceId != null) {
                // save gcm device id (token)
                PushRegistrar.getInstance(this).setDeviceId(deviceId);

                // notify listeners that registration is complete
                Intent gcmRegistering = new Intent("registrationComplete");
                LocalBroadcastManager.getInstance(this).sendBroadcast(gcmRegistering);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerToken();
    }
}
