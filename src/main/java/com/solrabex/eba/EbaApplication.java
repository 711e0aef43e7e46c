/*
 * Keeps process-wide state in static fields: web view references, push notification lists, an
 * unread counter and a string-keyed object store. onCreate puts the application context into the
 * store under "applicationcontext", and getAppContext reads it back, so it returns null until
 * onCreate has run.
 */
package com.solrabex.eba;

import android.app.Application;
import android.content.Context;

import com.solrabex.eba.components.eba.EbaWebView;
import com.solrabex.eba.restApi.models.PushNotificationReceiveItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EbaApplication extends Application {
    public static boolean isReady = false;
    public static EbaWebView mainWebView;
    public static EbaWebView currentWebView;
    public static EbaWebView tertiaryWebView;
    /**
     * A plain HashMap with no locking. A later put under the same key replaces the earlier value,
     * and a get for an absent key returns null.
     */
    private static final HashMap<String, Object> store = new HashMap<>();
    public static PushNotificationReceiveItem pushNotificationItem;
    public static List<PushNotificationReceiveItem> pendingNotifications = new ArrayList<>();
    public static List<PushNotificationReceiveItem> receivedNotifications = new ArrayList<>();
    public static int unreadCount = 0;

    public static Object getStoredObject(String key) {
        return store.get(key);
    }

    public static void putStoredObject(String key, Object value) {
        store.put(key, value);
    }

    private static void storeApplicationContext(Context context){
        putStoredObject("applicationcontext", context);
    }

    public static Context getAppContext() {
        Object objContext = getStoredObject("applicationcontext");

        // Returns null when the key holds a non-Context, for example after
        // putStoredObject("applicationcontext", "x").
        if (objContext != null && objContext instanceof Context) {
            return (Context) objContext;
        }

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        storeApplicationContext(getApplicationContext());
    }
}
