package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.ui.applications.ApplicationsActivity;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.solrabex.eba.ui.login.LoginActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hub after login: its four tabs, list and group views, search, badges and the side menu (nothing here deletes; see HubDeleteJobsTest). */
public class HubJobsTest extends AppTest {
    // ---------------------------------------------------------------- jobs

    @Test
    public void allTabShowsTwentyThenLoadsTheRestAndRefreshes() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitFor(() -> count(list) == 20);
        assertTrue(rowText(list, 0).startsWith("Purchase Request|"));
        assertTrue(rowText(list, 0).contains("Test phones"));
        scrollToEnd(list);
        waitFor(() -> count(list) == 31);
        assertTrue(rowText(list, 30).contains("Half day 22"));

        server.process(1009).attributes.get(0).value = "Test phones (x3)";
        pull(list);
        waitFor(() -> count(list) == 20 && rowText(list, 0).contains("Test phones (x3)"));
    }

    @Test
    public void approvalsTabShowsThePendingApprovalsPaged() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        selectTab(hub, 1);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitFor(() -> count(list) == 20);
        assertTrue(rowText(list, 0).contains("Test phones"));
        scrollToEnd(list);
        waitFor(() -> count(list) == 26);
        assertTrue(rowText(list, 25).contains("Half day 22"));
        pull(list);
        waitFor(() -> count(list) == 20);
    }

    @Test
    public void notificationsTabShowsTheUsersNotifications() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        selectTab(hub, 2);
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitFor(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Monitor arms"));
        assertTrue(rowText(list, 1).contains("Conference fee"));
        assertTrue(menu(hub, R.id.select).isVisible());
        pull(list);
        waitFor(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Monitor arms"));
    }

    @Test
    public void groupViewListsProjectsAndOpensTheProjectsItems() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        waitFor(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitFor(() -> hub.allListFragment != null && count(groups) == 4);
        assertEquals("Purchase Request|4|", rowText(groups, 0));
        assertEquals("Leave Request|23|", rowText(groups, 1));

        Intent open = tapForNext(hub, groups, 1);
        assertEquals(AllListActivity.class.getName(), open.getComponent().getClassName());
        AllListActivity leave = start(AllListActivity.class, open);
        UltimateRecyclerView rows = leave.findViewById(R.id.ListViewAll);
        waitFor(() -> count(rows) == 20);
        assertEquals("Leave Request", leave.getSupportActionBar().getTitle());
        scrollToEnd(rows);
        waitFor(() -> count(rows) == 23);
        for (int i = 0; i < 23; i++) assertTrue(rowText(rows, i).startsWith("Leave Request|"));
    }

    @Test
    public void listAndGroupSwitchFromTheToolbar() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        waitFor(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);
        waitFor(() -> hub.allListFragment != null && count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 4);
        assertEquals(1, prefs().getInt("Main_List_Style", -1));
        assertTrue(menu(hub, R.id.action_group).isChecked());
        assertTrue(hub.tabPagerAdapter.getFragment(0) instanceof AllListTabFragment);

        menuAction(hub, R.id.action_list);
        waitFor(() -> hub.tabPagerAdapter.getFragment(0) instanceof WorkflowAllFragment
                && count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        assertEquals(0, prefs().getInt("Main_List_Style", -1));
        assertTrue(menu(hub, R.id.action_list).isChecked());
    }

    @Test
    public void searchFiltersTheTabAndClearingShowsAllAgain() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        UltimateRecyclerView list = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitFor(() -> count(list) == 20);
        MenuItem search = search(hub, "laptop");
        waitFor(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Laptop specs"));
        assertTrue(rowText(list, 1).contains("Laptop for new engineer"));

        search.collapseActionView();
        waitFor(() -> count(list) == 20);
    }

    @Test
    public void tabBadgesShowTheServerCounts() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        waitFor(() -> badge(hub, 0).equals("31"));
        assertEquals("26", badge(hub, 1));
        assertEquals("2", badge(hub, 2));
        assertEquals("3", badge(hub, 3));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        RecyclerView menu = openSideMenu(hub);
        assertEquals(6, menu.getAdapter().getItemCount());
        assertTrue(texts(menu).contains("Settings|"));

        assertNull(tapMenuEntry(hub, menu, 2));
        assertEquals(ApplicationsActivity.class.getName(), tapMenuEntry(hub, menu, 3).getComponent().getClassName());
        assertEquals(HistoryWorkflowManagementActivity.class.getName(), tapMenuEntry(hub, menu, 4).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapMenuEntry(hub, menu, 6).getComponent().getClassName());
        assertEquals(DelegationGivenActivity.class.getName(), tapMenuEntry(hub, menu, 7).getComponent().getClassName());

        assertNull(tapMenuEntry(hub, menu, 9));
        confirm();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(AuthRepository.getInstance(hub).isLoggedIn());
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void eachGroupTabDrillsDownToItsOwnList() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        waitFor(() -> count(hub.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        menuAction(hub, R.id.action_group);

        selectTab(hub, 1);
        UltimateRecyclerView approves = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitFor(() -> hub.approvesListFragment != null && count(approves) == 3);
        assertEquals("Contract Approval|1|", rowText(approves, 2));
        ApprovesListActivity contract = start(ApprovesListActivity.class, tapForNext(hub, approves, 2));
        UltimateRecyclerView contractRows = contract.findViewById(R.id.ListViewApproves);
        waitFor(() -> count(contractRows) == 1);
        assertTrue(rowText(contractRows, 0).contains("Service agreement with Acme"));

        selectTab(hub, 2);
        UltimateRecyclerView notifications = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitFor(() -> hub.notificationsListFragment != null && count(notifications) == 2);
        NotificationListActivity expense = start(NotificationListActivity.class, tapForNext(hub, notifications, 1));
        UltimateRecyclerView expenseRows = expense.findViewById(R.id.ListViewNotifications);
        waitFor(() -> count(expenseRows) == 1);
        assertTrue(rowText(expenseRows, 0).contains("Conference fee"));

        selectTab(hub, 3);
        UltimateRecyclerView messages = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        waitFor(() -> count(messages) == 2);
        MessagesListActivity purchase = start(MessagesListActivity.class, tapForNext(hub, messages, 0));
        UltimateRecyclerView messageRows = purchase.findViewById(R.id.ListViewMessages);
        waitFor(() -> count(messageRows) == 1);
        assertTrue(rowText(messageRows, 0).contains("Laptop specs"));
        Intent detail = tapForNext(purchase, messageRows, 0);
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("ProcessID", 0));
        assertEquals(1, detail.getIntExtra("MessageID", 0));
        assertEquals(2, detail.getIntExtra("SelectedTab", 0));
        assertFalse(detail.hasExtra("ProcessItem"));
    }

    @Test
    public void searchReachesEachTabsOwnList() {
        WorkflowManagementActivity hub = hub("ayse", "ayse123");
        selectTab(hub, 1);
        UltimateRecyclerView approves = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitFor(() -> count(approves) == 20);
        search(hub, "laptop");
        waitFor(() -> count(approves) == 1);
        assertTrue(rowText(approves, 0).contains("Laptop for new engineer"));

        selectTab(hub, 2);
        UltimateRecyclerView notifications = hub.findViewById(R.id.ListViewWorkflowManagementNotifications);
        waitFor(() -> count(notifications) == 2);
        search(hub, "conference");
        waitFor(() -> count(notifications) == 1);
        assertTrue(rowText(notifications, 0).contains("Conference fee"));

        selectTab(hub, 3);
        UltimateRecyclerView inbox = hub.findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        waitFor(() -> count(inbox) == 3);
        MenuItem search = search(hub, "budget");
        waitFor(() -> count(inbox) == 1);
        assertTrue(rowText(inbox, 0).contains("Quarterly budget meeting"));
        search.collapseActionView();
        waitFor(() -> count(inbox) == 3);

        selectTab(hub, 0);
        menuAction(hub, R.id.action_group);
        UltimateRecyclerView groups = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitFor(() -> hub.allListFragment != null && count(groups) == 4);
        search(hub, "leave");
        waitFor(() -> count(groups) == 1);
        assertEquals("Leave Request|23|", rowText(groups, 0));
    }

    @Test
    public void hubOpensOnTheTabItIsAskedForAndIgnoresAnUnknownOne() {
        Intent next = typeAndLogin(openLogin(), "ayse", "ayse123");
        WorkflowManagementActivity messages = start(WorkflowManagementActivity.class, new Intent(next).putExtra("SelectedTab", 3));
        waitFor(() -> count(messages.findViewById(R.id.ListViewWorkflowManagementMessagesComing)) == 3);
        assertEquals(3, messages.tabLayout.getSelectedTabPosition());

        WorkflowManagementActivity unknown = start(WorkflowManagementActivity.class, new Intent(next).putExtra("SelectedTab", 4));
        waitFor(() -> count(unknown.findViewById(R.id.ListViewWorkflowManagementAll)) == 20);
        assertEquals(0, unknown.tabLayout.getSelectedTabPosition());
    }

    // ---------------------------------------------------------------- helpers

    static WorkflowManagementActivity hub(String user, String password) {
        return start(WorkflowManagementActivity.class, typeAndLogin(openLogin(), user, password));
    }

    /** Like waitUntil, but the main looper's clock runs on, so the screens' delayed posts run too. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static int count(View list) {
        RecyclerView.Adapter<?> adapter = list == null ? null : ((UltimateRecyclerView) list).getAdapter();
        if (adapter == null) return -1;
        int n = adapter.getItemCount();
        return n > 0 && adapter.getItemViewType(n - 1) == Integer.MIN_VALUE ? n - 1 : n;
    }

    /** The texts of row {@code position}, each followed by '|'. */
    static String rowText(UltimateRecyclerView list, int position) {
        return texts(row(list.mRecyclerView, position));
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    static String texts(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void scrollToEnd(UltimateRecyclerView list) {
        list.mRecyclerView.scrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Pull to refresh: the swipe layout's refresh listener (Robolectric draws nothing, so the pull's end animation never calls it). */
    static void pull(UltimateRecyclerView list) {
        list.mRecyclerView.scrollToPosition(0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.mRecyclerView.getParent();
        assertTrue(swipe.isEnabled());
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row and returns the intent of the screen it opens. */
    static Intent tapForNext(Activity activity, UltimateRecyclerView list, int position) {
        tap(list.mRecyclerView, position);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void selectTab(WorkflowManagementActivity hub, int tab) {
        hub.tabLayout.getTabAt(tab).view.performClick();
        waitFor(() -> hub.tabLayout.getSelectedTabPosition() == tab);
    }

    static MenuItem menu(Activity activity, int id) {
        waitFor(() -> ((androidx.appcompat.app.AppCompatActivity) activity).findViewById(R.id.MainToolbar) != null
                && ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().findItem(id) != null);
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().findItem(id);
    }

    /** Opens the toolbar's search and submits the text. */
    static MenuItem search(Activity activity, String text) {
        MenuItem item = menu(activity, R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return item;
    }

    static void menuAction(Activity activity, int id) {
        menu(activity, id);
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String badge(WorkflowManagementActivity hub, int tab) {
        View box = hub.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.PnlCounterContainer);
        return box.getVisibility() == View.VISIBLE ? ((TextView) box.findViewById(R.id.TxtCount)).getText().toString() : "";
    }

    static RecyclerView openSideMenu(WorkflowManagementActivity hub) {
        androidx.appcompat.widget.Toolbar bar = hub.findViewById(R.id.MainToolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        RecyclerView menu = ((UltimateRecyclerView) hub.findViewById(R.id.ListViewDrawerMenu)).mRecyclerView;
        waitFor(() -> menu.getChildCount() > 0);
        return menu;
    }

    /** Taps the side-menu row whose entry has this id; returns the intent of the screen it opens, or null. */
    static Intent tapMenuEntry(WorkflowManagementActivity hub, RecyclerView menu, long id) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(i);
            if (holder == null) { row(menu, i); holder = menu.findViewHolderForAdapterPosition(i); }
            long entry = ((WorkflowManagementActivity.DrawerMenuAdapter.ItemViewHolder) holder).item.id;
            ids.add(entry);
            if (entry != id) continue;
            tap(menu, i);
            if (id == 2 || id == 9) return null;
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(hub).getNextStartedActivity()) != null);
            return next[0];
        }
        throw new AssertionError("no menu entry " + id + " in " + ids);
    }

    static void confirm() {
        cn.pedant.SweetAlert.SweetAlertDialog[] dialog = new cn.pedant.SweetAlert.SweetAlertDialog[1];
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
                && (dialog[0] = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        dialog[0].findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EbaPrefs", android.content.Context.MODE_PRIVATE);
    }
}
