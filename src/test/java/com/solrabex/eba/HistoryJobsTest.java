package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.history.main.HistoryApprovesListActivity;
import com.solrabex.eba.ui.history.main.HistoryNotificationListActivity;
import com.solrabex.eba.ui.history.main.HistorySentItemsListActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.solrabex.eba.ui.history.quickview.HistoryWorkflowQuickViewActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class HistoryJobsTest extends AppTest {
    /** Like waitUntil, but the main looper's clock runs on, so delayed posts run too. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WorkflowManagementActivity openHub(String user, String password) {
        return start(WorkflowManagementActivity.class, typeAndLogin(openLogin(), user, password));
    }

    /** Opens the side menu and taps the entry with the given id; returns the intent of the screen it opens. */
    static Intent openMenuEntry(WorkflowManagementActivity hub, int entryId) {
        Toolbar bar = hub.getToolbar();
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        RecyclerView list = ((UltimateRecyclerView) hub.findViewById(R.id.ListViewDrawerMenu)).mRecyclerView;
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof WorkflowManagementActivity.DrawerMenuAdapter.ItemViewHolder
                    && ((WorkflowManagementActivity.DrawerMenuAdapter.ItemViewHolder) holder).item.id == entryId) {
                tap(list, holder.getAdapterPosition());
                return nextStarted(hub);
            }
        }
        throw new AssertionError("no menu entry " + entryId);
    }

    static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN, 0);
        touch(list, row, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(RecyclerView list, int position) {
        View row = row(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, row, MotionEvent.ACTION_UP, 1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(RecyclerView list, View row, int action, long after) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t - after, t, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
    }

    static RecyclerView listOf(Fragment fragment, int id) {
        waitFor(() -> fragment.getView() != null);
        return ((UltimateRecyclerView) fragment.getView().findViewById(id)).mRecyclerView;
    }

    static HistoryWorkflowManagementActivity openHistory(String user, String password) {
        Intent next = openMenuEntry(openHub(user, password), 4);
        assertEquals(HistoryWorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
        return start(HistoryWorkflowManagementActivity.class, next);
    }

    static String tabCount(HistoryWorkflowManagementActivity history, int tab) {
        View box = history.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.PnlCounterContainer);
        return box.getVisibility() == View.VISIBLE ? ((TextView) box.findViewById(R.id.TxtCount)).getText().toString() : "";
    }

    static List<Integer> ids(List<ProcessItem> items) {
        return items.stream().map(i -> i.ProcessId).toList();
    }

    static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    static void menu(HistoryWorkflowManagementActivity history, int id) {
        waitFor(() -> history.getToolbar().getMenu().findItem(id) != null);
        history.getToolbar().getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the filter dialog's start (or finish) date picker and taps OK. */
    static void pickDate(HistoryWorkflowManagementActivity history, Dialog filter, boolean start, LocalDate date) {
        filter.findViewById(start ? R.id.PnlStartDateContainer : R.id.PnlFinishDateContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) history.getSupportFragmentManager()
                .findFragmentByTag(start ? "baslama_tarihi_picker" : "bitis_tarihi_picker");
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A process the user starts from an application and has not sent yet (step 0 still waits for them). */
    static int startProcess(String user, String password, int applicationId) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("id", user);
        login.addProperty("password", password);
        JsonObject open = new JsonObject();
        open.add("Token", post("api/Login/Login", login).get("Token"));
        open.addProperty("NodeId", applicationId);
        open.addProperty("StartProcess", true);
        return post("api/Applications/OpenApplication", open).get("ProcessId").getAsInt();
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Test
    public void historyListsTheTabsWithTheirCounts() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        waitFor(() -> !tabCount(history, 0).isEmpty() && history.listApprovesFragment.adapter.getItemCount() == 5);
        assertEquals("5", tabCount(history, 0));
        assertEquals("2", tabCount(history, 1));
        assertEquals("1", tabCount(history, 2));
        assertEquals(List.of(1002, 1005, 1008, 1006, 1007), ids(history.listApprovesFragment.adapter.getItems()));
        history.tabLayout.getTabAt(1).select();
        waitFor(() -> history.listNotificationsFragment.adapter.getItemCount() == 2);
        assertEquals(List.of(1006, 1007), ids(history.listNotificationsFragment.adapter.getItems()));
        history.tabLayout.getTabAt(2).select();
        waitFor(() -> history.listSentItemsFragment.adapter.getItemCount() == 1);
        assertEquals(List.of(1005), ids(history.listSentItemsFragment.adapter.getItems()));
    }

    @Test
    public void groupViewOpensEachTabsProjectList() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        waitFor(() -> history.listApprovesFragment.adapter.getItemCount() == 5);
        menu(history, R.id.action_group);
        waitFor(() -> history.groupApprovesFragment != null && history.groupApprovesFragment.adapter != null
                && history.groupApprovesFragment.adapter.getAdapterItemCount() == 3);
        tap(listOf(history.groupApprovesFragment, R.id.ListViewWorkflowManagementApproves), 0);
        Intent next = nextStarted(history);
        assertEquals(HistoryApprovesListActivity.class.getName(), next.getComponent().getClassName());
        HistoryApprovesListActivity approves = start(HistoryApprovesListActivity.class, next);
        waitFor(() -> approves.adapter.getItems().size() == 2);
        assertEquals(List.of(1002, 1006), ids(approves.adapter.getItems()));

        history.tabLayout.getTabAt(1).select();
        waitFor(() -> history.groupNotificationsFragment != null && history.groupNotificationsFragment.adapter != null
                && history.groupNotificationsFragment.adapter.getAdapterItemCount() == 2);
        tap(listOf(history.groupNotificationsFragment, R.id.ListViewWorkflowManagementNotifications), 1);
        next = nextStarted(history);
        assertEquals(HistoryNotificationListActivity.class.getName(), next.getComponent().getClassName());
        HistoryNotificationListActivity notifications = start(HistoryNotificationListActivity.class, next);
        waitFor(() -> notifications.adapter.getItems().size() == 1);
        assertEquals(List.of(1007), ids(notifications.adapter.getItems()));

        history.tabLayout.getTabAt(2).select();
        waitFor(() -> history.groupSentItemsFragment != null && history.groupSentItemsFragment.adapter != null
                && history.groupSentItemsFragment.adapter.getAdapterItemCount() == 1);
        tap(listOf(history.groupSentItemsFragment, R.id.ListViewWorkflowManagementNotifications), 0);
        next = nextStarted(history);
        assertEquals(HistorySentItemsListActivity.class.getName(), next.getComponent().getClassName());
        HistorySentItemsListActivity sent = start(HistorySentItemsListActivity.class, next);
        waitFor(() -> sent.adapter.getItems().size() == 1);
        assertEquals(List.of(1005), ids(sent.adapter.getItems()));
    }

    @Test
    public void dateFilterNarrowsTheCountsAndLists() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        waitFor(() -> history.listApprovesFragment.adapter.getItemCount() == 5);
        menu(history, R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        pickDate(history, filter, true, LocalDate.now().minusDays(3));
        pickDate(history, filter, false, LocalDate.now());
        filter.findViewById(R.id.buttonFilter).performClick();
        waitFor(() -> "1".equals(tabCount(history, 0)) && history.listApprovesFragment != null
                && history.listApprovesFragment.adapter != null && history.listApprovesFragment.adapter.getItemCount() == 1);
        assertEquals("", tabCount(history, 1));
        assertEquals("", tabCount(history, 2));
        assertEquals(List.of(1002), ids(history.listApprovesFragment.adapter.getItems()));
    }

    @Test
    public void dateFilterRefusesAStartAfterTheEndAndAnEndBeforeTheStart() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        menu(history, R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView start = filter.findViewById(R.id.TxtStartDate), finish = filter.findViewById(R.id.TxtFinishDate);
        pickDate(history, filter, false, LocalDate.now().minusDays(3));
        String before = start.getText().toString();
        pickDate(history, filter, true, LocalDate.now());
        assertEquals("baslangic_bitisten_büyük", content(ShadowDialog.getLatestDialog()));
        assertEquals(before, start.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        pickDate(history, filter, true, LocalDate.now().minusDays(5));
        String end = finish.getText().toString();
        pickDate(history, filter, false, LocalDate.now().minusDays(6));
        assertEquals("bitis_baslangictan_küçük", content(ShadowDialog.getLatestDialog()));
        assertEquals(end, finish.getText().toString());
    }

    @Test
    public void quickViewDisplaysAndActsAgainOnAStartedProcess() throws Exception {
        int pid = startProcess("mehmet", "mehmet123", 12);
        HistoryWorkflowManagementActivity history = openHistory("mehmet", "mehmet123");
        history.tabLayout.getTabAt(2).select();
        waitFor(() -> history.listSentItemsFragment != null && history.listSentItemsFragment.adapter != null
                && history.listSentItemsFragment.adapter.getItemCount() > 0);
        assertEquals(pid, (int) history.listSentItemsFragment.adapter.getItems().get(0).ProcessId);
        tap(listOf(history.listSentItemsFragment, R.id.ListViewWorkflowManagementApproves), 0);
        Intent next = nextStarted(history);
        HistoryWorkflowQuickViewActivity quick = start(HistoryWorkflowQuickViewActivity.class, next);
        LinearLayout[] events = new LinearLayout[1];
        waitFor(() -> (events[0] = quick.findViewById(R.id.PnlEvents)) != null && events[0].getChildCount() == 2);

        events[0].getChildAt(0).performClick();
        Intent detail = nextStarted(quick);
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pid, detail.getIntExtra("ProcessID", 0));

        events[0].getChildAt(1).performClick();
        waitFor(() -> server.process(pid).requests.get(0).done != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Send", server.process(pid).requests.get(0).event);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ChkRememberMyChoice));
    }

    @Test
    public void longPressDeletesAHistoryNotification() {
        HistoryWorkflowManagementActivity history = openHistory("can", "can123");
        history.tabLayout.getTabAt(1).select();
        waitFor(() -> history.listNotificationsFragment != null && history.listNotificationsFragment.adapter != null
                && history.listNotificationsFragment.adapter.getItemCount() == 1);
        ProcessItem item = history.listNotificationsFragment.adapter.getItems().get(0);
        longPress(listOf(history.listNotificationsFragment, R.id.ListViewWorkflowManagementNotifications), 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", content(ask));
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> server.process(item.ProcessId).req(item.RequestId).deleted);
        waitFor(() -> history.listNotificationsFragment.adapter.getItemCount() == 0);
    }
}
