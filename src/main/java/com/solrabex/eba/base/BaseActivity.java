/*
 * Turns push notifications into dialogs and navigation for every screen that extends it. A single
 * tapped notification is parsed into EbaApplication.pushNotificationItem and a broadcast batch
 * into EbaApplication.receivedNotifications; both handlers read and clear these static fields.
 * Each handler first clears the tray and launcher badge and drops items meant for another user of
 * the current server. It then either opens the workflow screens or asks whether to log out so the
 * user can sign in to the notification's server. It also requests the FCM token, picks transition
 * animations and offers toolbar and result helpers to subclasses.
 */
package com.solrabex.eba.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.PushRegistrar;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.receivers.gcm.GcmRegisterService;
import com.solrabex.eba.receivers.gcm.NotificationHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.PushNotificationReceiveItem;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Base for screens that react to push notifications. Tapped notifications start a fresh task
 * and arrive through the starting intent, and broadcast ones through the local receiver while the
 * activity is resumed.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Process fetched by openProcessDetail. onSuccess stores it and the onFinish callback reads
     * it, so it is reset to null before each fetch.
     */
    private ProcessItem processItem;

    /**
     * Built in onCreate, registered in onResume under two actions and unregistered in onPause, so
     * broadcasts are handled only while the screen is resumed.
     */
    protected BroadcastReceiver receiver;
    /**
     * Set by onUserLeaveHint so that onPause picks the zoom animations instead of the regular
     * close pair; onPause resets it after use.
     */
    protected boolean leaving = false;
    /**
     * Subclasses set this when they change data; finishWithResult then returns RESULT_OK with
     * IsChangeData.
     */
    protected boolean dataChanged =false;
    /**
     * Looked up lazily by getToolbar and stays null when the layout has no MainToolbar.
     */
    protected Toolbar toolbar;

    /**
     * Completion handler for the token request made in onCreate. On success it stores the token
     * with PushRegistrar and starts GcmRegisterService. On failure it does nothing, so a later
     * onCreate that finds no stored id asks again.
     */
    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        String deviceId = task.getResult();
        PushRegistrar.getInstance(this).setDeviceId(deviceId);

        startService(new Intent(this, GcmRegisterService.class));
    }

    /**
     * Clears the pending notification, logs out and starts LoginActivity as the root of a new
     * task. NEW_TASK|CLEAR_TASK removes the existing back stack, so Back cannot return to the
     * screens left behind.
     */
    private void logout() {
        EbaApplication.pushNotificationItem = null;
        AuthRepository.getInstance(this).logout();

        Intent i = new Intent(this, LoginActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        new ActivityLauncher(this, i, false).execute();

        this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Only builds the receiver; onResume registers it. The registrationComplete action subscribes
     * to the global topic. The pushNotification action replaces
     * EbaApplication.receivedNotifications with the JSON list under NotificationList and handles
     * it at once.
     */
    private void createPushReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {

                    Type listType = new TypeToken<ArrayList<PushNotificationReceiveItem>>() {
                    }.getType();

                    // The TypeToken makes Gson build a list of PushNotificationReceiveItem
                    // objects. A missing extra yields null, which handlePendingNotifications
                    // treats like an empty list.
                    EbaApplication.receivedNotifications = new Gson().fromJson(intent.getStringExtra("NotificationList"), listType);

                    handlePendingNotifications();
                }
            }
        };
    }

    /**
     * Shows a workflow tab. When this screen is exactly WorkflowManagementActivity (class names
     * are compared, so subclasses don't match), it switches tabs in place. Otherwise it starts
     * that activity with SelectedTab as the root of a new task.
     */
    private void openWorkflowTab(int tabIndex) {

        if (this.getClass().getName().equals(WorkflowManagementActivity.class.getName())) {

            ((WorkflowManagementActivity) this).selectTabDelayed(tabIndex);

        } else {
            Intent i = new Intent(this, WorkflowManagementActivity.class);
            i.putExtra("SelectedTab", tabIndex);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            this.setResult(Activity.RESULT_OK, i);

            new ActivityLauncher(this, i, false).execute();
        }
    }
    /**
     * Fetches the process for the item's ProcessId and RequestId behind a progress dialog, then
     * opens a screen by item.Type. Types 1 and 2 open the quick view with WorkflowItemType 1 or 2
     * and no listing, type 3 opens the detail screen on tab 2, and any other type opens nothing.
     */
    private void openProcessDetail(PushNotificationReceiveItem item){
        // Clears any process left from an earlier call, so a failed fetch cannot open a stale one.
        processItem = null;
        AppHelper.getInstance(this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(this).getProcessEvent(item.ProcessId, item.RequestId,new ProgressCallback<AllProcessItem>(this) {
            @Override
            public void onFinish() {
                AppHelper.getInstance(BaseActivity.this).dismissProgress();

                // processItem is assigned only in onSuccess, so nothing opens when the fetch
                // failed.
                if (processItem == null) {
                    return;
                }
                // Here item is the notification, not the onSuccess parameter, so the screen is
                // chosen by the notification's Type.
                switch (item.Type) {
                    case "1": { //approve
                        Intent i = new Intent(BaseActivity.this, WorkflowQuickViewActivity.class);
                        i.putExtra("ProcessItem", new Gson().toJson(processItem));
                        i.putExtra("ProcessID", processItem.ProcessId);
                        i.putExtra("RequestID", processItem.RequestId);
                        i.putExtra("WorkflowItemType", 1);
                        i.putExtra("IsShowListing", false);
                        new ActivityLauncher(BaseActivity.this, i, false, true, AppConstants.STATE_7.intValue()).execute();
                        break;
                    }
                    case "2": { //info
                        Intent i = new Intent(BaseActivity.this, WorkflowQuickViewActivity.class);
                        i.putExtra("ProcessItem", new Gson().toJson(processItem));
                        i.putExtra("ProcessID", processItem.ProcessId);
                        i.putExtra("RequestID", processItem.RequestId);
                        i.putExtra("WorkflowItemType", 2);
                        i.putExtra("IsShowListing", false);
                        new ActivityLauncher(BaseActivity.this, i, false, true, AppConstants.STATE_7.intValue()).execute();
                        break;
                    }
                    case "3": { //message

                        Intent i = new Intent(BaseActivity.this, WorkflowDetailActivity.class);
                        i.putExtra("ProcessItem", new Gson().toJson(processItem));
                        i.putExtra("ProcessID", processItem.ProcessId);
                        i.putExtra("RequestID", processItem.RequestId);
                        i.putExtra("SelectedTab", 2);
                        new ActivityLauncher(BaseActivity.this, i, false, true, AppConstants.STATE_7.intValue()).execute();
                        break;
                    }
                }

            }

            @Override
            public void onSuccess(AllProcessItem item) {
                // Only the first process of the response is kept. Inside onSuccess this parameter
                // shadows the notification item.
                processItem = item.Processes.get(0);
            }
        });
    }

    /**
     * Handles the single item in EbaApplication.pushNotificationItem. The tray and badge are
     * cleared even when logged out, and in that case the item stays stored. Otherwise: a matching
     * server alias with another username drops the item, a matching server opens its process, and
     * a different server shows a switch dialog.
     */
    private void handleNotification() {
        if (EbaApplication.pushNotificationItem == null)
            return;

        NotificationHelper.cancelAllNotifications();
        EbaApplication.unreadCount = 0;
        ShortcutBadger.removeCount(getApplicationContext());

        if (!AuthRepository.getInstance(this).isLoggedIn())
            return;

        if (AuthRepository.getInstance(this).getServerAlias().second.equals(EbaApplication.pushNotificationItem.Alias)
                && !AuthRepository.getInstance(this).getUsername().equals(EbaApplication.pushNotificationItem.UserId)) {
            // The notification belongs to another user of the current server.
            EbaApplication.pushNotificationItem = null;
            return;
        }

        // Reached only when the username matches or the alias differs, so a matching alias here
        // means the item belongs to this user.
        if (EbaApplication.pushNotificationItem.Alias.equals(AuthRepository.getInstance(this).getServerAlias().second)) {
            openProcessDetail(EbaApplication.pushNotificationItem);
            EbaApplication.pushNotificationItem = null;
            return;
        }


        // Example for Type 1 on another server: the server line with {0} replaced by the alias,
        // then "1 " plus the approve text, then the switch question. Types other than 1 to 3 add
        // no count line.
        String message = LanguageManager.getInstance().translate("1100460", "isimli_server_da").replace("{0}", EbaApplication.pushNotificationItem.Alias) + "\n";


        switch (EbaApplication.pushNotificationItem.Type) {
            case "1": { //approve
                message += "1 " + LanguageManager.getInstance().translate("1100461", "adet_yeni_onayiniz") + "\n";
                break;
            }
            case "2": { //info
                message += "1 " + LanguageManager.getInstance().translate("1100462", "adet_yeni_bilgilendirmeniz") + "\n";
                break;
            }
            case "3": { //message
                message += "1 " + LanguageManager.getInstance().translate("1100463", "adet_yeni_mesajiniz") + "\n";
                break;
            }
        }

        message += LanguageManager.getInstance().translate("1100464", "isimli_servera_gecmek_istermisiniz").replace("{0}", EbaApplication.pushNotificationItem.Alias) + "\n";
        // Both buttons clear the stored item; only Yes logs out.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                .setContentText(message)
                .setCancelText(LanguageManager.getInstance().translate("1700196", "hayir"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        EbaApplication.pushNotificationItem = null;
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        logout();
                        EbaApplication.pushNotificationItem = null;
                    }
                })
                .show();
    }

    /**
     * Summarizes the batch in EbaApplication.receivedNotifications in one dialog. Nothing is shown
     * when logged out or when the list is null or empty. Counts are kept per type. After the loop,
     * alias holds the last item's alias and countedItem the last item with type 1 to 3.
     */
    private void handlePendingNotifications() {
        NotificationHelper.cancelAllNotifications();
        EbaApplication.unreadCount = 0;
        ShortcutBadger.removeCount(getApplicationContext());

        if (!AuthRepository.getInstance(this).isLoggedIn()) {
            return;
        }

        if (EbaApplication.receivedNotifications == null || EbaApplication.receivedNotifications.size() <= 0) {
            return;
        }

        int approveCount = 0;
        int infoCount = 0;
        int messageCount = 0;
        int totalCount = 0;
        String message = "";
        String alias = "";
        int tabIndex = 0;

        PushNotificationReceiveItem countedItem = null;
        for (PushNotificationReceiveItem item : EbaApplication.receivedNotifications) {
            alias = item.Alias;
            // A single item for this server addressed to another username clears the whole batch
            // and returns with no dialog and no sound.
            if (AuthRepository.getInstance(this).getServerAlias().second.equals(alias)
                    && !AuthRepository.getInstance(this).getUsername().equals(item.UserId)) {// The notification belongs to another user of the current server.
                EbaApplication.receivedNotifications.clear();
                return;
            }
            switch (item.Type) {
                case "1": //approve
                    approveCount++;
                    countedItem = item;
                    break;
                case "2": //info
                    infoCount++;
                    countedItem = item;
                    break;
                case "3": //message
                    messageCount++;
                    countedItem = item;
                    break;
            }
        }

        // Example: approve, info, info on this server gives counts 1, 2, 0 and totalCount 3. The
        // multi-item branch then lists a "1 …" line and a "2 …" line and points to tab 1.
        totalCount = approveCount + infoCount + messageCount;

        if (totalCount > 0) {
            message += LanguageManager.getInstance().translate("1100460", "isimli_server_da").replace("{0}", alias) + "\n";

            Dialog dialog;
            // With exactly one counted item, its process can be opened directly through
            // countedItem.
            if (totalCount == 1) {
                final PushNotificationReceiveItem finalCountedItem = countedItem;
                if (approveCount == 1) {
                    message += approveCount + " " + LanguageManager.getInstance().translate("1100461", "adet_yeni_onayiniz") + "\n";
                } else if (infoCount == 1) {
                    message += infoCount + " " + LanguageManager.getInstance().translate("1100462", "adet_yeni_bilgilendirmeniz") + "\n";
                } else if (messageCount == 1) {
                    message += messageCount + " " + LanguageManager.getInstance().translate("1100463", "adet_yeni_mesajiniz") + "\n";
                }

                // The same server asks to view the item; another server asks to switch and names
                // the alias.
                if (alias.equals(AuthRepository.getInstance(this).getServerAlias().second)) {
                    message += " " + LanguageManager.getInstance().translate("1100465", "goruntulemek_istermisiniz") + "\n";
                } else {
                    message += LanguageManager.getInstance().translate("1100464", "isimli_servera_gecmek_istermisiniz").replace("{0}", alias) + "\n";
                }

                final String finalAlias = alias;
                dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(message)
                        .setCancelText(LanguageManager.getInstance().translate("1700196", "hayir"))
                        .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                if (finalAlias.equals(AuthRepository.getInstance(BaseActivity.this).getServerAlias().second)) {
                                    // The shared list is checked again because other paths,
                                    // including the receiver, can clear or replace it while the
                                    // dialog is open.
                                    if (EbaApplication.receivedNotifications != null && EbaApplication.receivedNotifications.size() > 0) {
                                        openProcessDetail(finalCountedItem);
                                    }
                                } else {
                                    logout();
                                }
                                // Yes clears the batch either way. No leaves it until a broadcast
                                // replaces it or another path clears it.
                                EbaApplication.receivedNotifications.clear();
                            }
                        });
            } else {
                if (approveCount > 0) {
                    message += approveCount + " " + LanguageManager.getInstance().translate("1100461", "adet_yeni_onayiniz") + "\n";
                }
                if (infoCount > 0) {
                    message += infoCount + " " + LanguageManager.getInstance().translate("1100462", "adet_yeni_bilgilendirmeniz") + "\n";
                }
                if (messageCount > 0) {
                    message += messageCount + " " + LanguageManager.getInstance().translate("1100463", "adet_yeni_mesajiniz") + "\n";
                }

                // The tab choice favors approvals: tab 1 if any approve item exists, otherwise tab
                // 2 for info or message. For another server tabIndex stays 0 and goes unused,
                // because Yes logs out.
                if (alias.equals(AuthRepository.getInstance(this).getServerAlias().second)) {
                    if (approveCount > 0) {
                        message += LanguageManager.getInstance().translate("1100466", "onaylar_sayfasini_goruntulemek_istermisiniz") + "\n";
                        tabIndex = 1;
                    } else if (infoCount > 0) {
                        tabIndex = 2;
                        message += LanguageManager.getInstance().translate("1100467", "bilgilendirmeler_sayfasini_goruntulemek_istermisiniz") + "\n";
                    } else if (messageCount > 0) {
                        tabIndex = 2;
                        message += LanguageManager.getInstance().translate("1100468", "mesajlar_sayfasini_goruntulemek_istermisiniz") + "\n";
                    }
                } else {
                    message += LanguageManager.getInstance().translate("1100464", "isimli_servera_gecmek_istermisiniz").replace("{0}", alias) + "\n";
                }

                final String finalAlias = alias;
                final int finalTabIndex = tabIndex;
                dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                        .setContentText(message)
                        .setCancelText(LanguageManager.getInstance().translate("1700196", "hayir"))
                        .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                if (finalAlias.equals(AuthRepository.getInstance(BaseActivity.this).getServerAlias().second)) {
                                    openWorkflowTab(finalTabIndex);
                                } else {
                                    logout();
                                }
                                EbaApplication.receivedNotifications.clear();
                            }
                        });
            }
            dialog.show();
        }

        // Reached whenever the list was non-empty and no other-user item was found, so the sound
        // also plays when no item had type 1 to 3 and no dialog appeared.
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.playNotificationSound();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the entry transition; onPause chooses the exit pair.
        this.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        // Must run before onResume, which registers this receiver.
        createPushReceiver();
        // Fetch the FCM token when none is stored yet.
        if (TextUtils.isEmpty(PushRegistrar.getInstance(this).getDeviceId())) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(task));
        }
        // A tapped notification that starts this activity arrives here, not in onNewIntent.
        if (savedInstanceState == null && getIntent().hasExtra("Notification")) {
            // Skipped when the activity is restored from saved state, so a recreated screen does
            // not handle the same notification again.
            onNewIntent(getIntent());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored item with the parsed Notification extra. If the extra is missing,
        // Gson returns null and handleNotification returns early.
        String message = intent.getStringExtra("Notification");
        EbaApplication.pushNotificationItem = new Gson().fromJson(message, PushNotificationReceiveItem.class);
        handleNotification();
    }

    @Override
    protected void onPause() {
        // A single unregister removes both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
        int enterAnimation;
        int exitAnimation;
        // When leaving is true because the user sent the app to the background, the zoom pair is
        // used; otherwise the regular close pair.
        if (!leaving) {
            enterAnimation = R.anim.activity_open_scale;
            exitAnimation = R.anim.activity_close_translate;
        } else {
            enterAnimation = R.anim.zoom_enter;
            exitAnimation = R.anim.zoom_exit;
        }

        this.overridePendingTransition(enterAnimation, exitAnimation);
        leaving = false;
    }


    @Override
    protected void onResume() {

        super.onResume();
        // One receiver is registered under two filters, one per action that onReceive handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationHelper.cancelAllNotifications();

    }

    /**
     * The system calls this before onPause when the user backgrounds the screen, so onPause sees
     * leaving as true.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leaving = true;
    }

    /**
     * Finishes the screen. Only when dataChanged is set does it return RESULT_OK with IsChangeData
     * true; otherwise the result stays as set earlier, RESULT_CANCELED by default.
     */
    protected void finishWithResult()
    {
        if(dataChanged){
            Intent i = new Intent();
            i.putExtra("IsChangeData",dataChanged);
            setResult(Activity.RESULT_OK,i);
        }
        finish();
    }

    /**
     * Finds MainToolbar on the first call and installs it as the support action bar once. If the
     * layout has none, it returns null without caching, so later calls search again.
     */
    public Toolbar getToolbar()
    {
        if(toolbar == null)
        {
            toolbar = findViewById(R.id.MainToolbar);

            if(toolbar != null)
            {
                toolbar.setNavigationContentDescription(getResources().getString(R.string.app_name));
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }
}
