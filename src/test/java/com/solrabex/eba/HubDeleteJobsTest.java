/*
 * Drives the workflow hub through its delete flows under Robolectric and waits until the list
 * counts, the tab badges and the shared fake `server` all agree afterwards. Each test logs in
 * through `openHub` or the login screen and reads the screen back with inherited helpers such as
 * `count`, `badge`, `rowText` and `waitUntil`. A delete starts with a long press or with select
 * mode and ends with `confirm()` on a dialog; on All and notification rows, the first dialog's
 * cancel button is pressed first. The later tests open a project's own list from group view and
 * check that its result makes the hub reload, and that a delete the server refuses keeps the row.
 * The helpers at the end find a row by text, pick a user's notification request on a process, and
 * press a SweetAlert cancel button.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.main.AllListActivity;
import com.solrabex.eba.ui.workflow.main.NotificationListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.main.all.WorkflowMessageTabsFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ebaserver.Data;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Hub jobs that delete: messages and notifications, with the tab badges following (one user or item per test). */
public class HubDeleteJobsTest extends AppTest {
    @Test
    public void tabBadgesFollowADeleteInTheAllTab() {
        WorkflowManagementActivity hub = openHub("can", "can123");
        UltimateRecyclerView all = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        // Waiting on both the row count and the All badge keeps the following badge assertions
        // from running against a half-loaded hub; this user starts with 8 items in All and 1
        // notification.
        waitUntil(() -> count(all) == 8 && badge(hub.tabLayout, 0).equals("8"));
        assertEquals("3", badge(hub.tabLayout, 1));
        assertEquals("1", badge(hub.tabLayout, 2));
        assertEquals("4", badge(hub.tabLayout, 3));
        // The row is looked up by its subject rather than a fixed index, so the test does not
        // depend on sort order; `rowOf` fails the test if no row has that text.
        int row = rowOf(all, "Laptop for new engineer");

        // The long press opens a SweetAlertDialog. Its cancel button is pressed, and `confirm()`
        // then accepts the dialog that follows, as the notification test below shows by waiting
        // for that second dialog.
        longPress(all.mRecyclerView, row);
        cancelButton();
        confirm();
        // All drops from 8 to 7 and the Notifications badge goes from 1 to empty, so the deleted
        // row was this user's only notification; the Approvals badge stays at 3.
        waitUntil(() -> badge(hub.tabLayout, 0).equals("7") && count(all) == 7);
        assertEquals("", badge(hub.tabLayout, 2));
        assertEquals("3", badge(hub.tabLayout, 1));
        // The server-side flag shows that the delete reached the fake server and did not only
        // remove the row from the adapter.
        assertTrue(notification(1001, "can").deleted);
        assertFalse(texts(all.mRecyclerView).contains("Laptop for new engineer"));
    }

    @Test
    public void inboxAndSentMessagesAndDeletingOne() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        // Tab 3 holds the messages; its inbox list starts with three rows for this user.
        selectTab(hub.tabLayout, 3);
        UltimateRecyclerView inbox = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        waitUntil(() -> count(inbox) == 3);
        assertTrue(rowText(inbox, 0).contains("Laptop specs"));
        assertTrue(rowText(inbox, 1).contains("Quarterly budget meeting"));
        assertTrue(rowText(inbox, 2).contains("Contract draft v2"));

        // Row 1 is the budget message. Deleting it adds the user to message 3's `inboxDeleted` set
        // rather than removing the message itself.
        longPress(inbox.mRecyclerView, 1);
        confirm();
        // The messages badge follows the inbox, going from 3 to 2.
        waitUntil(() -> count(inbox) == 2 && badge(hub.tabLayout, 3).equals("2"));
        assertTrue(server.message(3).inboxDeleted.contains("ayse"));
        assertFalse(rowText(inbox, 0).contains("budget") || rowText(inbox, 1).contains("budget"));

        // The messages tab has its own inner TabLayout, and index 1 there shows the sent list;
        // that list is then found through the hub's view hierarchy.
        WorkflowMessageTabsFragment tabs = (WorkflowMessageTabsFragment) hub.tabPagerAdapter.getFragment(3);
        selectTab(tabs.tabLayout, 1);
        UltimateRecyclerView sent = hub.findViewById(R.id.ListViewWorkflowManagementMessagesSent);
        waitUntil(() -> count(sent) == 2);
        assertTrue(rowText(sent, 0).contains("Re: Laptop specs"));
        assertTrue(rowText(sent, 1).contains("Receipts"));
        longPress(sent.mRecyclerView, 1);
        confirm();
        waitUntil(() -> count(sent) == 1);
        // Unlike the inbox's per-user set, a delete from the sent list sets message 5's
        // `sentDeleted` flag.
        assertTrue(server.message(5).sentDeleted);
    }

    @Test
    public void notificationIsDeletedFromTheNotificationsTab() {
        WorkflowManagementActivity hub = openHub("mehmet", "mehmet123");
        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> count(list) == 1);
        assertTrue(rowText(list, 0).contains("Monitor arms"));

        // Here the long click goes to the row's `PnlOuter` view rather than through `longPress`;
        // the project's notification list below is driven the same way.
        row(list.mRecyclerView, 0).findViewById(R.id.PnlOuter).performLongClick();
        cancelButton();
        confirm();
        // When no notifications are left, the badge becomes empty rather than "0".
        waitUntil(() -> count(list) == 0 && badge(hub.tabLayout, 2).isEmpty());
        assertTrue(notification(1006, "mehmet").deleted);
        // Once the list has no rows, the empty view (the list's last child, see `emptyView`) is
        // visible.
        assertEquals(View.VISIBLE, emptyView(list).getVisibility());
    }

    @Test
    public void severalNotificationsAreDeletedInSelectMode() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> count(list) == 2);

        // The first press of the select action shows each row's `PnlSelect` panel with its
        // checkbox. The second press, after both boxes are ticked, asks to delete the selected
        // rows.
        menuAction(hub, R.id.select);
        waitUntil(() -> row(list.mRecyclerView, 0).findViewById(R.id.PnlSelect).getVisibility() == View.VISIBLE);
        row(list.mRecyclerView, 0).findViewById(R.id.cbSelect).performClick();
        row(list.mRecyclerView, 1).findViewById(R.id.cbSelect).performClick();
        // Runs the checkbox click handlers before the menu is pressed again, so both selections
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        menuAction(hub, R.id.select);
        confirm();
        waitUntil(() -> count(list) == 0);
        assertTrue(notification(1006, "ayse").deleted);
        assertTrue(notification(1007, "ayse").deleted);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void projectListsDeleteNotificationsAndTheHubFollows() {
        LoginActivity login = openLogin();
        // The domain spinner must be filled before an index can be chosen; this user logs in on
        // the second of its two domains.
        waitUntil(() -> ((Spinner) login.findViewById(R.id.CmbDomains)).getCount() == 2);
        ((Spinner) login.findViewById(R.id.CmbDomains)).setSelection(1);
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, typeAndLogin(login, "zeynep", "zeynep123"));
        // This user starts with two notifications, shown on badge 2.
        waitUntil(() -> badge(hub.tabLayout, 2).equals("2"));
        // `action_group` switches the All tab to project groups; each group row reads as name,
        // count and a trailing separator.
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitUntil(() -> hub.allListFragment != null && count(groups) == 3);
        assertEquals("Purchase Request|1|", rowText(groups, 0));

        // `tapForNext` taps the group row and returns the intent that the hub started; `start`
        // then brings up that activity.
        AllListActivity purchase = start(AllListActivity.class, tapForNext(hub, groups, 0));
        UltimateRecyclerView rows = purchase.findViewById(R.id.ListViewAll);
        waitUntil(() -> count(rows) == 1);
        longPress(rows.mRecyclerView, 0);
        cancelButton();
        confirm();
        // Deleting inside the project list marks notification 1009 deleted on the server. The
        // hub's badge then drops from 2 to 1 without the hub being touched.
        waitUntil(() -> notification(1009, "zeynep").deleted && count(rows) == 0);
        waitUntil(() -> badge(hub.tabLayout, 2).equals("1"));

        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView notificationGroups = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> hub.notificationsListFragment != null && count(notificationGroups) == 1);
        Intent open = tapForNext(hub, notificationGroups, 0);
        NotificationListActivity expense = start(NotificationListActivity.class, open);
        UltimateRecyclerView expenseRows = expense.findViewById(R.id.ListViewNotifications);
        waitUntil(() -> count(expenseRows) == 1);
        row(expenseRows.mRecyclerView, 0).findViewById(R.id.PnlOuter).performLongClick();
        cancelButton();
        // After the cancel button a second dialog appears. It is kept so the test can check that
        // confirming closes it.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog asked = ShadowDialog.getLatestDialog();
        confirm(asked);
        waitUntil(() -> notification(1007, "zeynep").deleted && count(expenseRows) == 0);
        assertFalse(asked.isShowing());
        // Back press sets the project list's result, and Robolectric does not hand it to the hub
        // by itself. `receiveResult` delivers it with the same `open` intent, and the hub then
        // reloads its groups down to none.
        expense.onBackPressed();
        shadowOf(hub).receiveResult(open, shadowOf(expense).getResultCode(), shadowOf(expense).getResultIntent());
        waitUntil(() -> count(notificationGroups) == 0 && badge(hub.tabLayout, 2).isEmpty());
    }

    @Test
    public void aProjectListThatChangedReloadsTheHubsGroups() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        // The first page of All holds 20 rows; group view is switched on only after it has loaded.
        waitUntil(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitUntil(() -> hub.allListFragment != null && count(groups) > 2);
        // Before the change, the leave group counts 23 items.
        assertEquals("Leave Request|23|", rowText(groups, 1));
        Intent open = tapForNext(hub, groups, 1);
        AllListActivity leave = start(AllListActivity.class, open);
        UltimateRecyclerView rows = leave.findViewById(R.id.ListViewAll);
        waitUntil(() -> count(rows) == 20);
        assertTrue(rowText(rows, 0).contains("Annual leave"));

        // Opens the first leave item, then marks every pending approve request of process 1003
        // done on the server, so the item no longer counts as open.
        Intent quick = tapForNext(leave, rows, 0);
        for (Data.Req r : server.process(1003).requests) if ("approve".equals(r.kind) && r.done == null) r.done = "2030-01-01T00:00:00";
        // A result carrying `IsChangeData` true tells the project list that an item changed. After
        // back press the list's own result is RESULT_OK, and passing it to the hub reloads the
        // groups, where the count drops from 23 to 22.
        shadowOf(leave).receiveResult(quick, Activity.RESULT_OK, new Intent().putExtra("IsChangeData", true));
        leave.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(leave).getResultCode());
        shadowOf(hub).receiveResult(open, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
        waitUntil(() -> count(groups) > 2 && rowText(groups, 1).equals("Leave Request|22|"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRowAndSaysWhy() {
        WorkflowManagementActivity hub = openHub("mehmet", "mehmet123");
        selectTab(hub.tabLayout, 3);
        UltimateRecyclerView inbox = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        waitUntil(() -> count(inbox) == 2);
        assertTrue(rowText(inbox, 1).contains("Contract draft v2"));
        // Putting the user in message 4's `inboxDeleted` set beforehand makes the server treat the
        // message as already gone, so the delete that follows is refused.
        server.message(4).inboxDeleted.add("mehmet");

        longPress(inbox.mRecyclerView, 1);
        confirm();
        // Waits for a showing SweetAlertDialog whose window contains the server's "Message not
        // found" text.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Message not found"));
        // The refused delete leaves both inbox rows in place.
        assertEquals(2, count(inbox));
        assertTrue(rowText(inbox, 1).contains("Contract draft v2"));
    }

    // ---------------------------------------------------------------- helpers

    static int rowOf(UltimateRecyclerView list, String text) {
        // Linear scan up to `count(list)`; the first row whose text contains the string wins, so a
        // subject shared by two rows returns the lower index.
        for (int i = 0; i < count(list); i++) if (rowText(list, i).contains(text)) return i;
        throw new AssertionError("no row with " + text);
    }

    static Data.Req notification(int process, String user) {
        // Takes the first request on the process whose kind is not "approve" and whose user
        // matches. This is how the notifications are told apart from approval steps in the fake
        // server's data.
        for (Data.Req r : server.process(process).requests) if (!"approve".equals(r.kind) && r.user.equals(user)) return r;
        throw new AssertionError("no notification of " + user + " on " + process);
    }

    static View emptyView(UltimateRecyclerView list) {
        // Takes the UltimateRecyclerView's last child as its empty view, so this only holds while
        // the library's layout keeps that child last.
        return list.getChildAt(list.getChildCount() - 1);
    }

    static void cancelButton() {
        // A one-element array lets the lambda hand back the dialog it found, since a local
        // captured by a lambda must be effectively final.
        SweetAlertDialog[] dialog = new SweetAlertDialog[1];
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && (dialog[0] = (SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        // The cancel button's id comes from the SweetAlert library's own resources, not the app's
        // `R`.
        dialog[0].findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Advances the main looper by 300 ms so the dialog's dismissal and whatever the button
        // started run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
