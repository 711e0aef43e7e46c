/*
 * Covers what the workflow hub does without deleting, driving it under Robolectric through the
 * inherited `AppTest` helpers and the shared fake `server`. The tests cover first pages of 20 rows
 * that grow on scroll and reset on pull, the group view stored in preferences, search on each tab,
 * the server's badge counts, the side menu's entries and the tab chosen by the `SelectedTab`
 * extra. For this user the same totals turn up across tests: 31 items in All, 26 approvals, 2
 * notifications and 3 inbox messages. The three helpers at the end fake the gestures that
 * Robolectric cannot perform by drawing, and each idles the main looper so that the work they
 * start finishes.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.ui.applications.ApplicationsActivity;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.solrabex.eba.ui.settings.SettingsActivity;
import com.solrabex.eba.ui.workflow.main.AllListActivity;
import com.solrabex.eba.ui.workflow.main.ApprovesListActivity;
import com.solrabex.eba.ui.workflow.main.MessagesListActivity;
import com.solrabex.eba.ui.workflow.main.NotificationListActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.main.all.WorkflowAllFragment;
import com.solrabex.eba.ui.workflow.main.messages.AllListTabFragment;

import java.time.Duration;

import org.junit.Test;

/** The hub after login: its four tabs, list and group views, search, badges and the side menu (nothing here deletes; see HubDeleteJobsTest). */
public class HubJobsTest extends AppTest {
    // ---------------------------------------------------------------- jobs

    @Test
    public void allTabShowsTwentyThenLoadsTheRestAndRefreshes() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        // All pages at 20 rows. Scrolling to the last row loads the rest, 31 in all, which matches
        // the All badge asserted in `tabBadgesShowTheServerCounts`.
        waitUntil(() -> count(list) == 20);
        assertTrue(rowText(list, 0).startsWith("Purchase Request|"));
        assertTrue(rowText(list, 0).contains("Test phones"));
        // A row's texts are read back joined with "|", so this checks that the Subject label and
        // its value sit next to each other in row 7. The row text is the failure message.
        assertTrue(rowText(list, 7), rowText(list, 7).contains("|Subject|: Monitor arms|"));
        scrollToEnd(list);
        waitUntil(() -> count(list) == 31);
        assertTrue(rowText(list, 30).contains("Half day 22"));

        // Changing the first attribute on the server lets the test tell a real reload apart from
        // rows kept from the earlier load.
        server.process(1009).attributes.get(0).value = "Test phones (x3)";
        pull(list);
        // A pull drops the loaded pages, so the list goes back from 31 to its first 20 rows, now
        // showing the new value.
        waitUntil(() -> count(list) == 20 && rowText(list, 0).contains("Test phones (x3)"));
    }

    @Test
    public void approvalsTabShowsThePendingApprovalsPaged() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        selectTab(hub.tabLayout, 1);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitUntil(() -> count(list) == 20);
        assertTrue(rowText(list, 0).contains("Test phones"));
        scrollToEnd(list);
        // The second page adds the remaining 6 of the 26 pending approvals.
        waitUntil(() -> count(list) == 26);
        assertTrue(rowText(list, 25).contains("Half day 22"));
        pull(list);
        waitUntil(() -> count(list) == 20);
    }

    @Test
    public void notificationsTabShowsTheUsersNotifications() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Monitor arms"));
        assertTrue(rowText(list, 1).contains("Conference fee"));
        // Only the notifications tab needs the select action, which starts the multi-delete mode
        // used in `HubDeleteJobsTest`.
        assertTrue(menuItem(hub, R.id.select).isVisible());

        // a pull on another tab empties the tabs; coming back loads this one again
        selectTab(hub.tabLayout, 0);
        UltimateRecyclerView all = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        // A pull on All also empties the other tabs' lists, so the notifications list has to load
        // again when its tab is shown.
        pull(all);
        waitUntil(() -> count(all) == 20);
        selectTab(hub.tabLayout, 2);
        // Gives the tab switch a second of looper time before the test starts waiting for the
        // reloaded rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> count(list) == 2);
        pull(list);
        waitUntil(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Monitor arms"));
    }

    @Test
    public void groupViewListsProjectsAndOpensTheProjectsItems() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        waitUntil(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        // In group view this user's 31 items fall into 4 project groups; `allListFragment` is only
        // set once group view has been built.
        waitUntil(() -> hub.allListFragment != null && count(groups) == 4);
        assertEquals("Purchase Request|4|", rowText(groups, 0));
        assertEquals("Leave Request|23|", rowText(groups, 1));

        Intent open = tapForNext(hub, groups, 1);
        // The intent is checked before it is started, so a tap that opened the wrong screen fails
        // here rather than later.
        assertEquals(AllListActivity.class.getName(), open.getComponent().getClassName());
        AllListActivity leave = start(AllListActivity.class, open);
        UltimateRecyclerView rows = leave.findViewById(R.id.ListViewAll);
        waitUntil(() -> count(rows) == 20);
        // The project list takes the group's name as its action bar title.
        assertEquals("Leave Request", leave.getSupportActionBar().getTitle());
        scrollToEnd(rows);
        waitUntil(() -> count(rows) == 23);
        // After the second page the list holds exactly the group's 23 items, and every one of them
        // belongs to that project.
        for (int i = 0; i < 23; i++) assertTrue(rowText(rows, i).startsWith("Leave Request|"));
    }

    @Test
    public void listAndGroupSwitchFromTheToolbar() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        waitUntil(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);
        waitUntil(() -> hub.allListFragment != null && count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 4);
        // The choice is stored under `Main_List_Style`: 1 for group view and 0 for list view; -1
        // is only the default when the key is missing.
        assertEquals(1, prefs().getInt("Main_List_Style", -1));
        assertTrue(menuItem(hub, R.id.action_group).isChecked());
        // Switching the view swaps the fragment at tab 0 between `AllListTabFragment` and
        // `WorkflowAllFragment`.
        assertTrue(hub.tabPagerAdapter.getFragment(0) instanceof AllListTabFragment);

        menuAction(hub, R.id.action_list);
        waitUntil(() -> hub.tabPagerAdapter.getFragment(0) instanceof WorkflowAllFragment
                && count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        assertEquals(0, prefs().getInt("Main_List_Style", -1));
        assertTrue(menuItem(hub, R.id.action_list).isChecked());
    }

    @Test
    public void searchFiltersTheTabAndClearingShowsAllAgain() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitUntil(() -> count(list) == 20);
        MenuItem search = search(hub, "laptop");
        // The search is not limited to one project: the two matches come from different rows of
        // All.
        waitUntil(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Laptop specs"));
        assertTrue(rowText(list, 1).contains("Laptop for new engineer"));

        // Collapsing the search view clears the filter, and the full first page of 20 comes back.
        search.collapseActionView();
        waitUntil(() -> count(list) == 20);
    }

    @Test
    public void tabBadgesShowTheServerCounts() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        // Each badge shows the server's total, not the rows loaded so far: All reads 31 while only
        // 20 rows are on screen.
        waitUntil(() -> badge(hub.tabLayout, 0).equals("31"));
        assertEquals("26", badge(hub.tabLayout, 1));
        assertEquals("2", badge(hub.tabLayout, 2));
        assertEquals("3", badge(hub.tabLayout, 3));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        RecyclerView menu = openSideMenu(hub);
        // The drawer's adapter holds six entries, one of them labelled Settings.
        assertEquals(6, menu.getAdapter().getItemCount());
        assertTrue(texts(menu).contains("Settings|"));

        // `tapMenuEntry` returns the intent the tap started, or null when it started none, as for
        // the entry at index 2.
        assertNull(tapMenuEntry(hub, menu, 2));
        assertEquals(ApplicationsActivity.class.getName(), tapMenuEntry(hub, menu, 3).getComponent().getClassName());
        assertEquals(HistoryWorkflowManagementActivity.class.getName(), tapMenuEntry(hub, menu, 4).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapMenuEntry(hub, menu, 6).getComponent().getClassName());
        assertEquals(DelegationGivenActivity.class.getName(), tapMenuEntry(hub, menu, 7).getComponent().getClassName());

    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void eachGroupTabDrillsDownToItsOwnList() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        waitUntil(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        // Group view applies to every tab, so each one below shows its own groups and opens its
        // own project activity.
        menuAction(hub, R.id.action_group);

        selectTab(hub.tabLayout, 1);
        UltimateRecyclerView approves = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        // The approvals tab groups into three projects and fills `approvesListFragment`; the third
        // group holds one contract item.
        waitUntil(() -> hub.approvesListFragment != null && count(approves) == 3);
        assertEquals("Contract Approval|1|", rowText(approves, 2));
        ApprovesListActivity contract = start(ApprovesListActivity.class, tapForNext(hub, approves, 2));
        UltimateRecyclerView contractRows = contract.findViewById(R.id.ListViewApproves);
        waitUntil(() -> count(contractRows) == 1);
        assertTrue(rowText(contractRows, 0).contains("Service agreement with Acme"));

        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView notifications = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> hub.notificationsListFragment != null && count(notifications) == 2);
        // The second notification group opens `NotificationListActivity`, which holds the one
        // conference-fee notification.
        NotificationListActivity expense = start(NotificationListActivity.class, tapForNext(hub, notifications, 1));
        UltimateRecyclerView expenseRows = expense.findViewById(R.id.ListViewNotifications);
        waitUntil(() -> count(expenseRows) == 1);
        assertTrue(rowText(expenseRows, 0).contains("Conference fee"));

        selectTab(hub.tabLayout, 3);
        UltimateRecyclerView messages = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        // In group view the inbox shows 2 groups instead of the 3 messages; the first group holds
        // one message.
        waitUntil(() -> count(messages) == 2);
        MessagesListActivity purchase = start(MessagesListActivity.class, tapForNext(hub, messages, 0));
        UltimateRecyclerView messageRows = purchase.findViewById(R.id.ListViewMessages);
        waitUntil(() -> count(messageRows) == 1);
        assertTrue(rowText(messageRows, 0).contains("Laptop specs"));
        // Tapping a message opens the detail screen with the process and message ids and tab 2
        // selected. `ProcessItem` is not passed, so the detail screen gets only the ids.
        Intent detail = tapForNext(purchase, messageRows, 0);
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("ProcessID", 0));
        assertEquals(1, detail.getIntExtra("MessageID", 0));
        assertEquals(2, detail.getIntExtra("SelectedTab", 0));
        assertFalse(detail.hasExtra("ProcessItem"));
    }

    @Test
    public void searchReachesEachTabsOwnList() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        selectTab(hub.tabLayout, 1);
        UltimateRecyclerView approves = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitUntil(() -> count(approves) == 20);
        search(hub, "laptop");
        // On the approvals tab the same search matches just one row, since only one laptop item
        // waits for this user's approval.
        waitUntil(() -> count(approves) == 1);
        assertTrue(rowText(approves, 0).contains("Laptop for new engineer"));

        selectTab(hub.tabLayout, 2);
        UltimateRecyclerView notifications = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitUntil(() -> count(notifications) == 2);
        search(hub, "conference");
        waitUntil(() -> count(notifications) == 1);
        assertTrue(rowText(notifications, 0).contains("Conference fee"));

        selectTab(hub.tabLayout, 3);
        UltimateRecyclerView inbox = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        waitUntil(() -> count(inbox) == 3);
        MenuItem search = search(hub, "budget");
        waitUntil(() -> count(inbox) == 1);
        assertTrue(rowText(inbox, 0).contains("Quarterly budget meeting"));
        // Collapsing the search on the inbox restores all three messages, just as it does on All.
        search.collapseActionView();
        waitUntil(() -> count(inbox) == 3);

        selectTab(hub.tabLayout, 0);
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitUntil(() -> hub.allListFragment != null && count(groups) == 4);
        search(hub, "leave");
        // In group view the search filters the groups themselves, leaving the single leave group
        // with its full count.
        waitUntil(() -> count(groups) == 1);
        assertEquals("Leave Request|23|", rowText(groups, 0));
    }

    @Test
    public void hubOpensOnTheTabItIsAskedForAndIgnoresAnUnknownOne() {
        Intent next = typeAndLogin(openLogin(), "ayse", "ayse123");
        // The extra is added to a copy of the login's intent, so both hubs start from the same
        // login. `SelectedTab` 3 opens the messages tab.
        WorkflowManagementActivity messages = start(WorkflowManagementActivity.class, new Intent(next).putExtra("SelectedTab", 3));
        waitUntil(() -> count(messages.findViewById(R.id.ListViewWorkflowManagementMessagesComing)) == 3);
        assertEquals(3, messages.tabLayout.getSelectedTabPosition());

        // A `SelectedTab` of 4 is past the last tab (index 3), and the hub falls back to tab 0.
        WorkflowManagementActivity unknown = start(WorkflowManagementActivity.class, new Intent(next).putExtra("SelectedTab", 4));
        waitUntil(() -> count(unknown.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        assertEquals(0, unknown.tabLayout.getSelectedTabPosition());
    }

    // ---------------------------------------------------------------- helpers

    static void scrollToEnd(UltimateRecyclerView list) {
        // Scrolling to the last loaded row, then idling 50 ms, gives the list's load-more check
        // time to run and ask for the next page.
        list.mRecyclerView.scrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Pull to refresh: the swipe layout's refresh listener (Robolectric draws nothing, so the pull's end animation never calls it). */
    static void pull(UltimateRecyclerView list) {
        // Scrolling back to the top first puts the list where a real pull could start.
        list.mRecyclerView.scrollToPosition(0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.mRecyclerView.getParent();
        // A disabled SwipeRefreshLayout would not refresh on a real pull, so calling the listener
        // while it is disabled would pass a test that a user could not repeat.
        assertTrue(swipe.isEnabled());
        try {
            // The listener is kept in the private field `mListener`, which has no getter, so
            // reflection reads it.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed field in a newer SwipeRefreshLayout shows up as a test failure rather than
            // as an unchecked reflection error.
            throw new AssertionError(e);
        }
        // 200 ms of looper time lets the reload start and the first page come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the toolbar's search and submits the text. */
    static MenuItem search(Activity activity, String text) {
        MenuItem item = menuItem(activity, R.id.action_search);
        // The search view exists only while the action is expanded, so expanding it comes before
        // setting the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return item;
    }
}
