/*
 * Builds and posts system notifications for push items, plays the default notification sound, and
 * offers static checks for foreground state and timestamps. showNotification needs the Context
 * constructor because it uses the instance context. playNotificationSound and the static methods
 * use the application context, so the no-argument constructor serves them. lastNotificationMillis
 * and lastSoundPool are static and guarded by the class lock, so ids and sound pools stay ordered
 * across every helper instance.
 */
package com.solrabex.eba.receivers.gcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.loader.content.CursorLoader;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.restApi.models.PushNotificationReceiveItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationHelper {

    private SoundPool soundPool;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Millis of the last id handed out, kept static so ids from separate helper instances keep
     * increasing.
     */
    private static long lastNotificationMillis;
    /**
     * Pool from the most recent playNotificationSound call, released when the next call builds its
     * own.
     */
    private static SoundPool lastSoundPool;

    public NotificationHelper() { }

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * CLEAR ALL NOTIFICATIONS
     */
    public static void cancelAllNotifications() {
        Context context = EbaApplication.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * BUILD 'SoundPool' WITH AUDIO ATTRIBUTES ON 'LOLLIPOP' AND ABOVE
     */
    @TargetApi(21)
    private void initSoundPoolWithAttributes() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool =  new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .build();

    }

    /**
     * IF DEVICE VERSION IS LOWER THAN 'LOLLIPOP'
     */
    private void initSoundPoolLegacy() {
        // Allows up to five simultaneous streams on the notification stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
    }

    private PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, GcmDismissedReceiver.class);
        intent.putExtra(this.context.getPackageName(), notificationId);

        // Using the notification id as request code gives each delete intent its own
        // PendingIntent. The extra carries the id under the package name as key.
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
    }

    private void initSoundPool() {
        // SoundPool.Builder and AudioAttributes exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            initSoundPoolWithAttributes();
        }
        else {
            initSoundPoolLegacy();
        }
    }

    /**
     * FETCH RINGTONE PATH
     */
    private String getRingtonePath(Uri ringtoneUri) {
        final String[] PROJECTION = new String[]{
                MediaStore.Audio.Media.DATA
        };
        
        // loadInBackground runs the query synchronously on the calling thread and reads the file
        // path column for the ringtone URI. Any failure propagates to playNotificationSound, which
        // catches it.
        final Cursor cursor = new CursorLoader(EbaApplication.getAppContext(), ringtoneUri, PROJECTION, null, null, null).loadInBackground();
        try {
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(columnIndex);
        }
        finally {
            cursor.close();
        }
    }

    /**
     * GENERATE TIMESTAMP MILLIS FOR NOTIFICATION RECEIVED TIME
     */
    public static long getTimestampMillis() {
        // Formatting then parsing keeps every field down to the millisecond, so the result is the
        // current time. For example, 12:30:45.007 formats as "…12:30:45:07" and parses back to 7
        // ms.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SS");
        String strDate = formatter.format(new Date());

        try {
            Date timestampDate = formatter.parse(strDate);
            return timestampDate.getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
            // Zero means the notification's time is shown as the epoch.
            return 0;
        }
    }

    /**
     * PROBE IF APPLICATION IS IN-BACKGROUND
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = true;

        // Above API 20, the app counts as foreground when a process with FOREGROUND importance
        // lists this package. Older versions compare the package of the top activity in the most
        // recent task.
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList)
                    {
                        if(activeProcess.equals(context.getPackageName()))
                        {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;

            if (componentInfo.getPackageName().equals(context.getPackageName()))
                isInBackground = false;
        }

        return isInBackground;
    }

    /**
     * GENERATE CUSTOM NOTIFICATION ID
     */
    public int generateNotificationId() {
        long millis;
        synchronized (NotificationHelper.class) {
            millis = Math.max(new Date().getTime(), lastNotificationMillis + 1);
            lastNotificationMillis = millis;
        }
        String timestamp = String.valueOf(millis);
        // Keeps the last five digits of the epoch millis, moved past the previous id's millis so
        // calls in the same millisecond differ, e.g. 1234567890123 gives 90123. Ids stay
        // in 0..99999 and repeat every 100 seconds, so a later notification can reuse an earlier
        // one's id and replace it.
        return Integer.valueOf(timestamp.substring(timestamp.length() - 5));
    }

    /**
     * PLAY SOUND ON NOTIFICATION RECEIVED
     */
    public void playNotificationSound() {
        try {
            Context context = EbaApplication.getAppContext();

            // Resolves the user's default notification tone to a URI and then to a file path,
            // because SoundPool.load here takes a path.
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            final String ringtonePath = getRingtonePath(ringtoneUri);
            final int volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            // The lock makes concurrent calls each release only the previous pool and record their
            // own.
            synchronized (NotificationHelper.class) {
                if (lastSoundPool != null) {
                    lastSoundPool.release();
                }
                initSoundPool();
                lastSoundPool = soundPool;
            }

            // Loading is asynchronous, so playback waits for the load-complete callback. A new
            // pool is built on every call and the previous one is released.
            final int soundId = soundPool.load(ringtonePath, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.setVolume(soundId, volume, volume);
                    soundPool.play(soundId, 1, 1, 1, 0, 1f);
                }
            });
        }
        catch (Exception ex) {
            // A missing tone, unreadable path or failed load is printed and no sound plays.
            ex.printStackTrace();
        }
    }

    /**
     * SHOW NOTIFICATION TO USER (WITH -> TITLE, CONTENT, TIMESTAMP ETC.)
     */
    public void showNotification(PushNotificationReceiveItem item, Intent resultIntent) {
        // These flags are added to the NEW_TASK and CLEAR_TASK flags set by the caller, so an
        // existing instance of the target activity on top receives the intent.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every tap intent uses request code 0. FLAG_CANCEL_CURRENT would cancel an equal earlier
        // PendingIntent, so earlier notifications stay tappable only while callers give each
        // intent a distinct action.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The same id keys both notify and the delete intent's request code, so dismiss and post
        // refer to one notification.
        int notificationId = generateNotificationId();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(item.body);
        builder.setWhen(getTimestampMillis());
        builder.setDeleteIntent(createDismissIntent(context, notificationId));

        builder.setContentIntent(resultPendingIntent);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(item.body);

        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10001";
            String channelName = "NOTIFICATION_CHANNEL_NAME";

            // From Android O a channel is required. Creating channel "10001" on every call
            // registers it once; later calls with the same id leave its settings as they are.
            NotificationChannel c = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            c.setShowBadge(true);
            c.enableLights(true);
            c.setLightColor(Color.YELLOW);

            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(c);
        }

        Notification notification = builder.build();
        // Default vibration is added to the built notification before posting.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationId, notification);
    }
}
