/*
 * Receives the broadcast fired when a notification is dismissed; onReceive ignores it.
 */
package com.solrabex.eba.receivers.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
