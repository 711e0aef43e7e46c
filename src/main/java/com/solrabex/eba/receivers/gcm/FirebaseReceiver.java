/*
 * Receives push messages and batches them for fifteen seconds in the shared
 * EbaApplication.pendingNotifications list. The first message of a batch sets
 * EbaApplication.isReady and schedules one flush on the main looper; later messages in the window
 * are only appended. The flush branch is fixed by the app state when that first message arrived.
 * In the foreground the whole list goes out as a local "pushNotification" broadcast. In the
 * background each item becomes a system notification, the unread badge rises, and one sound plays.
 * Every flush clears the list and resets isReady so the next message opens a new window.
 */
package com.solrabex.eba.receivers.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.restApi.models.PushNotificationReceiveItem;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FirebaseReceiver extends FirebaseMessagingService {

    /**
     * Replaced by a fresh helper, bound to the given context, on every showNotification call.
     */
    private NotificationHelper notificationHelper;

    // Guards EbaApplication.pendingNotifications and EbaApplication.isReady across threads.
    private static final Object PENDING_LOCK = new Object();

    // Only touched on the main thread; keeps actions distinct within the same millisecond.
    private static int notificationSeq;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void showNotification(Context context, PushNotificationReceiveItem item, Intent resultIntent) {
        notificationHelper = new NotificationHelper(context);

        long currentMill = new Date().getTime();
        // With request code 0 and FLAG_CANCEL_CURRENT in NotificationHelper, two equal intents
        // would cancel the earlier PendingIntent. The unique action, such as
        // "<package>-1234567890123-0", keeps each notification's tap intent and extras alive.
        resultIntent.setAction(context.getPackageName() + "-" + currentMill + "-" + (notificationSeq++));

        // NEW_TASK is required because the intent is started from the application context.
        // CLEAR_TASK replaces whatever task the activity already had.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.showNotification(item, resultIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is turned into JSON and read back, so each payload key fills the item field
        // of the same name. Keys with no matching field are ignored, and fields with no key keep
        // their defaults.
        String obj = new Gson().toJson(remoteMessage.getData());
        final PushNotificationReceiveItem notificationItem = new Gson().fromJson(obj, PushNotificationReceiveItem.class);

        synchronized (PENDING_LOCK) {
        if (notificationItem != null) {
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                EbaApplication.pendingNotifications.add(notificationItem);

                // Only the message that finds isReady false schedules a flush. With three messages
                // at 0 s, 5 s and 10 s, a single flush at 15 s delivers all three.
                if (!EbaApplication.isReady) {
                    EbaApplication.isReady = true;

                    // wait 15 seconds, in this duration, if new notification is coming it will be added to EbaApplication.pendingNotifications
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (PENDING_LOCK) {
                            final Intent pushNotification = new Intent("pushNotification");
                            pushNotification.putExtra("NotificationList", new Gson().toJson(EbaApplication.pendingNotifications));

                            LocalBroadcastManager.getInstance(FirebaseReceiver.this).sendBroadcast(pushNotification);

                            // clear the current pending list items when sent to live view
                            EbaApplication.pendingNotifications.clear();
                            // Because this runs under the same lock as onMessageReceived, no
                            // message can be added between the broadcast and the clear.
                            EbaApplication.isReady = false; // reset ready status
                            }
                        }
                    }, 15000);
                }
            } else {
                EbaApplication.pendingNotifications.add(notificationItem);

                if (!EbaApplication.isReady) {
                    EbaApplication.isReady = true;

                    // wait 15 seconds, in this duration, if new notification is coming it will be added to EbaApplication.pendingNotifications
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (PENDING_LOCK) {
                            for (PushNotificationReceiveItem item : EbaApplication.pendingNotifications) {
                                Intent notificationIntent = new Intent(getApplicationContext(), WorkflowManagementActivity.class);
                                notificationIntent.putExtra("Notification", new Gson().toJson(item));

                                showNotification(getApplicationContext(), item, notificationIntent);

                                // The badge shows the running unread total, raised once per item
                                // in the batch.
                                int count = ++EbaApplication.unreadCount;
                                ShortcutBadger.applyCount(getApplicationContext(), count);
                            }

                            // clear the current pending items after showing them
                            EbaApplication.pendingNotifications.clear();

                            NotificationHelper notificationHelper = new NotificationHelper();
                            // One sound per batch, played after all its notifications are posted.
                            // The no-argument helper is enough because playNotificationSound uses
                            // the application context.
                            notificationHelper.playNotificationSound();

                            EbaApplication.isReady = false;
                            }
                        }
                    }, 15000);
                }
            }
        }
        }
    }
}
