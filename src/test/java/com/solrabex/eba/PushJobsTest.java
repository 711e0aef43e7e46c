/*
 * Drives push messages through the FirebaseReceiver service built by Robolectric and checks where
 * each one lands. A push goes to the tray notification and the launcher badge when the app's
 * process is marked cached, to an in-app dialog when it is not, and is dropped when it names
 * another user. Helpers fake the background state, a launcher that takes badges and the push
 * intent itself. afterWindow moves the main looper past the 15 s batching window so queued pushes
 * are handled before any assertion. nextStarted drains the app-wide started-activity queue, so
 * each call passes over screens started before the one it seeks.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.receivers.gcm.FirebaseReceiver;
import com.solrabex.eba.receivers.gcm.GcmDismissedReceiver;
import com.solrabex.eba.receivers.gcm.GcmRegisterService;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ebaserver.Data;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes from the push service to the tray, the badge and the in-app dialog, and the token sent to the server. */
public class PushJobsTest extends AppTest {

    @Test
    public void tokenReachesServerAndBackgroundPushOpensItsApproval() {
        openHub("ayse", "ayse123");
        Intent started;
        // Drains every service the login started but builds and runs only GcmRegisterService;
        // running it is expected to send the token that the wait below looks for on the server.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GcmRegisterService.class.getName()))
                Robolectric.buildService(GcmRegisterService.class, started).create().startCommand(0, 1);
        }
        waitUntil(() -> server.user("ayse").push != null);
        assertEquals("stub-push-token", server.user("ayse").push.deviceId);
        assertEquals("Local", server.user("ayse").push.alias);

        // The fake launcher is registered before the push so the badge broadcast has a receiver
        // that resolves it.
        launcherTakesBadges();
        inBackground();
        // Takes ayse's real pending approve request on process 1001, so approving from the quick
        // view later changes that exact request.
        int rid = pendingRequest(1001, "ayse");
        push("1", 1001, rid, "Local", "ayse");
        afterWindow();
        Notification n = trayNotification();
        assertEquals("New item 1001", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, badge());
        // The delete intent must resolve to GcmDismissedReceiver, so swiping the notification away
        // reaches the app.
        Intent dismiss = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(GcmDismissedReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(dismiss, 0).get(0).activityInfo.name);

        // Starting the hub with the notification's own content intent is what routes to the quick
        // view; for this push its extras must carry ProcessID 1001, the request id and
        // WorkflowItemType 1.
        start(WorkflowManagementActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        Intent quickView = nextStarted(WorkflowQuickViewActivity.class);
        assertEquals(1001, quickView.getIntExtra("ProcessID", 0));
        assertEquals(rid, quickView.getIntExtra("RequestID", 0));
        assertEquals(1, quickView.getIntExtra("WorkflowItemType", 0));

        // opened alone, without the hub's lists, the approval is approved and the screen closes
        WorkflowQuickViewActivity quick = start(WorkflowQuickViewActivity.class, quickView);
        RecyclerView pages = ((UltimateRecyclerView) quick.findViewById(R.id.ListView)).mRecyclerView;
        // Waits for a fully visible page whose event panel holds two buttons, then taps the second
        // (index 1). After the warning alert is confirmed, the server request gets its done mark.
        waitUntil(() -> ProcessScreens.pageInView(pages) != null
                && ((LinearLayout) ProcessScreens.pageInView(pages).findViewById(R.id.PnlEvents)).getChildCount() == 2);
        ((LinearLayout) ProcessScreens.pageInView(pages).findViewById(R.id.PnlEvents)).getChildAt(1).performClick();
        confirm(ProcessScreens.alert(SweetAlertDialog.WARNING_TYPE));
        waitUntil(() -> server.process(1001).req(rid).done != null);
        // After approval an AlertDialog with a home button appears; tapping it and confirming the
        // success alert must leave the quick view finishing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHome).performClick();
        confirm(ProcessScreens.alert(SweetAlertDialog.SUCCESS_TYPE));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void foregroundPushAsksInADialogThenOpensTheItemOrTheTab() {
        // With the hub in front, the push raises no tray notification but a dialog. Confirming it
        // starts the detail screen with process 1001, and the push's request id 2 arrives as
        // SelectedTab 2.
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        push("3", 1001, 2, "Local", "ayse");
        afterWindow();
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        confirm(ShadowDialog.getLatestDialog());
        Intent detail = nextStarted(WorkflowDetailActivity.class);
        assertEquals(1001, detail.getIntExtra("ProcessID", 0));
        assertEquals(2, detail.getIntExtra("SelectedTab", 0));

        // a push whose process the server no longer has opens nothing, not the last one
        push("3", 9999, 2, "Local", "ayse");
        afterWindow();
        confirm(ShadowDialog.getLatestDialog());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE);
        // Waits a wall-clock second after the error alert so that any late start would be
        // recorded. The queue must still be empty, proving that the earlier process 1001 is not
        // reopened.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Three pushes inside one window collapse into one dialog whose text must hold both "2 "
        // and "1 ". Confirming it selects hub tab 1 instead of opening an item.
        push("1", 1003, 0, "Local", "ayse");
        push("1", 1004, 0, "Local", "ayse");
        push("2", 1006, 0, "Local", "ayse");
        afterWindow();
        Dialog batch = ShadowDialog.getLatestDialog();
        String text = content(batch);
        assertTrue(text, text.contains("2 ") && text.contains("1 "));
        confirm(batch);
        assertEquals(1, hub.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void pushForAnotherUserOfThisServerIsLeftOut() {
        // Can is logged in, but the push names ayse. In the foreground no new dialog appears (the
        // latest dialog is unchanged); in the background a tray entry still appears, but its
        // content intent starts nothing and shows nothing.
        openHub("can", "can123");
        Dialog before = ShadowDialog.getLatestDialog();
        push("1", 1001, 0, "Local", "ayse");
        afterWindow();
        assertSame(before, ShadowDialog.getLatestDialog());

        inBackground();
        push("1", 1001, 0, "Local", "ayse");
        afterWindow();
        start(WorkflowManagementActivity.class, shadowOf(trayNotification().contentIntent).getSavedIntent());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushFromAnotherServerOffersToSwitchToIt() {
        // The push names "Head office" as its alias; the dialog must mention it, and confirming
        // logs out and opens LoginActivity.
        openHub("mehmet", "mehmet123");
        push("2", 1001, 0, "Head office", "mehmet");
        afterWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = content(dialog);
        assertTrue(text, text.contains("Head office"));
        confirm(dialog);
        nextStarted(LoginActivity.class);
        assertFalse(AuthRepository.getInstance(app()).isLoggedIn());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push service delivers a message with the data keys the app reads. */
    private static void push(String type, int processId, int requestId, String alias, String user) {
        // Every field goes in as a String extra, numbers included; the body "New item <id>" is the
        // text the tray notification must show.
        Robolectric.buildService(FirebaseReceiver.class, new Intent()
                .putExtra("alert", "EBA").putExtra("body", "New item " + processId)
                .putExtra("processId", String.valueOf(processId)).putExtra("requestId", String.valueOf(requestId))
                .putExtra("alias", alias).putExtra("badge", "1").putExtra("type", type).putExtra("userId", user))
                .create().startCommand(0, 1);
    }

    /** The receiver batches pushes for 15 s. */
    private static void afterWindow() {
        // idleFor moves the fake clock past the 15 s window; the extra idle runs whatever the
        // flushed batch posts in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void inBackground() {
        RunningAppProcessInfo info = new RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(),
                new String[] {app().getPackageName()});
        // Making the app's only running process IMPORTANCE_CACHED makes it look backgrounded,
        // which sends pushes to the tray instead of a dialog.
        info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    private static Notification trayNotification() {
        List<Notification> all = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is required, so a second background push in the same test fails
        // here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** A launcher that takes the badge broadcast ShortcutBadger sends. */
    private static void launcherTakesBadges() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    private static int badge() {
        // Keeps the badge_count of the last BADGE_COUNT_UPDATE broadcast, or -1 if none was sent;
        // the first test expects 1 after one push.
        int count = -1;
        for (Intent sent : shadowOf(app()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        return count;
    }

    private static int pendingRequest(int processId, String user) {
        // Returns the first unfinished approve request of the user on that process, and fails the
        // test if there is none.
        for (Data.Req r : server.process(processId).requests)
            if (user.equals(r.user) && "approve".equals(r.kind) && r.done == null) return r.id;
        throw new AssertionError("no pending request");
    }

    private static Intent nextStarted(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // Stops at the first screen of the type and leaves later ones queued; any non-matching
            // screens taken before it are dropped. waitUntil repeats this until a match appears.
            while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null)
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
