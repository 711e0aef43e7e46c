/*
 * Robolectric tests for the History screen, which is side-menu entry 4. They cover its three tabs
 * and their count badges, the grouped view that opens a per-project list for each tab, and the
 * date filter with its range checks. They also cover the quick view of a started process and
 * deleting a notification by long press. Lists are checked by the sequence of ProcessId values
 * their adapters hold, so order matters as well as content. One test first starts a process
 * directly through the server's HTTP API, logging in for a token and opening an application, so
 * that the user's sent items hold a process not yet sent.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HistoryJobsTest extends AppTest {
    static RecyclerView listOf(Fragment fragment, int id) {
        // The fragment's view may not exist yet, so it is awaited before the list is looked up;
        // the inner RecyclerView is returned so rows can be tapped or long-pressed by position.
        waitUntil(() -> fragment.getView() != null);
        return ((UltimateRecyclerView) fragment.getView().findViewById(id)).mRecyclerView;
    }

    static HistoryWorkflowManagementActivity openHistory(String user, String password) {
        WorkflowManagementActivity hub = openHub(user, password);
        Intent next = tapMenuEntry(hub, openSideMenu(hub), 4);
        // The class check fails at once if entry 4 stops leading to History.
        assertEquals(HistoryWorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
        return start(HistoryWorkflowManagementActivity.class, next);
    }

    static List<Integer> ids(List<ProcessItem> items) {
        // Stream.toList keeps the adapter's order, so comparing with List.of checks both which
        // processes appear and in what sequence.
        return items.stream().map(i -> i.ProcessId).toList();
    }

    /** Picks a date in the filter dialog's start (or finish) date picker and taps OK. */
    static void pickDate(HistoryWorkflowManagementActivity history, Dialog filter, boolean start, LocalDate date) {
        // The panel and the picker's tag are chosen together from the same flag, so both always
        // refer to the same side of the range.
        pickDate(history, filter.findViewById(start ? R.id.PnlStartDateContainer : R.id.PnlFinishDateContainer),
                start ? "baslama_tarihi_picker" : "bitis_tarihi_picker", date);
    }

    /** A process the user starts from an application and has not sent yet (step 0 still waits for them). */
    static int startProcess(String user, String password, int applicationId) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("id", user);
        login.addProperty("password", password);
        JsonObject open = new JsonObject();
        // The login answer's Token element is forwarded unchanged; the open answer must carry a
        // ProcessId, which is returned as an int.
        open.add("Token", post("api/Login/Login", login).get("Token"));
        open.addProperty("NodeId", applicationId);
        open.addProperty("StartProcess", true);
        return post("api/Applications/OpenApplication", open).get("ProcessId").getAsInt();
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        // Blocking HttpURLConnection call; getInputStream throws an IOException for an error
        // status, so a failed call fails the test instead of returning an empty object.
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written and its stream closed before the answer is read, because reading the
        // answer is what completes the exchange.
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Test
    public void historyListsTheTabsWithTheirCounts() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        // Badges are empty until counts arrive, so the wait covers both the first badge and the
        // first tab's five items.
        waitUntil(() -> !badge(history.tabLayout, 0).isEmpty() && history.listApprovesFragment.adapter.getItemCount() == 5);
        // Tabs 0, 1 and 2 are approvals, notifications and sent items, counted 5, 2 and 1, the
        // same as the list lengths checked below.
        assertEquals("5", badge(history.tabLayout, 0));
        assertEquals("2", badge(history.tabLayout, 1));
        assertEquals("1", badge(history.tabLayout, 2));
        assertEquals(List.of(1002, 1005, 1008, 1006, 1007), ids(history.listApprovesFragment.adapter.getItems()));
        selectTab(history.tabLayout, 1);
        waitUntil(() -> history.listNotificationsFragment.adapter.getItemCount() == 2);
        assertEquals(List.of(1006, 1007), ids(history.listNotificationsFragment.adapter.getItems()));
        selectTab(history.tabLayout, 2);
        waitUntil(() -> history.listSentItemsFragment.adapter.getItemCount() == 1);
        assertEquals(List.of(1005), ids(history.listSentItemsFragment.adapter.getItems()));
    }

    @Test
    public void groupViewOpensEachTabsProjectList() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        waitUntil(() -> history.listApprovesFragment.adapter.getItemCount() == 5);
        // The group fragments exist only after the group action, so each one and its adapter are
        // awaited before their rows are counted.
        menuAction(history, R.id.action_group);
        waitUntil(() -> history.groupApprovesFragment != null && history.groupApprovesFragment.adapter != null
                && history.groupApprovesFragment.adapter.getAdapterItemCount() == 3);
        // Group row 0 of approvals opens a list holding two of the five approvals, 1002 and 1006.
        tap(listOf(history.groupApprovesFragment, R.id.ListViewWorkflowManagementApproves), 0);
        Intent next = nextStarted(history);
        assertEquals(HistoryApprovesListActivity.class.getName(), next.getComponent().getClassName());
        HistoryApprovesListActivity approves = start(HistoryApprovesListActivity.class, next);
        waitUntil(() -> approves.adapter.getItems().size() == 2);
        assertEquals(List.of(1002, 1006), ids(approves.adapter.getItems()));

        selectTab(history.tabLayout, 1);
        waitUntil(() -> history.groupNotificationsFragment != null && history.groupNotificationsFragment.adapter != null
                && history.groupNotificationsFragment.adapter.getAdapterItemCount() == 2);
        // Group row 1 of notifications holds only 1007, the second of the two notifications.
        tap(listOf(history.groupNotificationsFragment, R.id.ListViewWorkflowManagementNotifications), 1);
        next = nextStarted(history);
        assertEquals(HistoryNotificationListActivity.class.getName(), next.getComponent().getClassName());
        HistoryNotificationListActivity notifications = start(HistoryNotificationListActivity.class, next);
        waitUntil(() -> notifications.adapter.getItems().size() == 1);
        assertEquals(List.of(1007), ids(notifications.adapter.getItems()));

        selectTab(history.tabLayout, 2);
        waitUntil(() -> history.groupSentItemsFragment != null && history.groupSentItemsFragment.adapter != null
                && history.groupSentItemsFragment.adapter.getAdapterItemCount() == 1);
        tap(listOf(history.groupSentItemsFragment, R.id.ListViewWorkflowManagementNotifications), 0);
        next = nextStarted(history);
        assertEquals(HistorySentItemsListActivity.class.getName(), next.getComponent().getClassName());
        HistorySentItemsListActivity sent = start(HistorySentItemsListActivity.class, next);
        waitUntil(() -> sent.adapter.getItems().size() == 1);
        assertEquals(List.of(1005), ids(sent.adapter.getItems()));
    }

    @Test
    public void dateFilterNarrowsTheCountsAndLists() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        waitUntil(() -> history.listApprovesFragment.adapter.getItemCount() == 5);
        menuAction(history, R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // From three days ago to today leaves only approval 1002; the other tabs then show an
        // empty badge rather than 0.
        pickDate(history, filter, true, LocalDate.now().minusDays(3));
        pickDate(history, filter, false, LocalDate.now());
        filter.findViewById(R.id.buttonFilter).performClick();
        waitUntil(() -> "1".equals(badge(history.tabLayout, 0)) && history.listApprovesFragment != null
                && history.listApprovesFragment.adapter != null && history.listApprovesFragment.adapter.getItemCount() == 1);
        assertEquals("", badge(history.tabLayout, 1));
        assertEquals("", badge(history.tabLayout, 2));
        assertEquals(List.of(1002), ids(history.listApprovesFragment.adapter.getItems()));
    }

    @Test
    public void dateFilterRefusesAStartAfterTheEndAndAnEndBeforeTheStart() {
        HistoryWorkflowManagementActivity history = openHistory("ayse", "ayse123");
        menuAction(history, R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView start = filter.findViewById(R.id.TxtStartDate), finish = filter.findViewById(R.id.TxtFinishDate);
        // The finish date is set first, three days back; a start of today lies after it, so it is
        // refused with a dialog and the start field keeps its text.
        pickDate(history, filter, false, LocalDate.now().minusDays(3));
        String before = start.getText().toString();
        pickDate(history, filter, true, LocalDate.now());
        assertEquals("baslangic_bitisten_büyük", content(ShadowDialog.getLatestDialog()));
        assertEquals(before, start.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        // The first refusal is dismissed; with the start five days back, a finish six days back
        // lies before it and is refused, and the finish field keeps its text.
        pickDate(history, filter, true, LocalDate.now().minusDays(5));
        String end = finish.getText().toString();
        pickDate(history, filter, false, LocalDate.now().minusDays(6));
        assertEquals("bitis_baslangictan_küçük", content(ShadowDialog.getLatestDialog()));
        assertEquals(end, finish.getText().toString());
    }

    @Test
    public void quickViewDisplaysAndActsAgainOnAStartedProcess() throws Exception {
        // Application node 12 is opened through the API but not sent, so the first sent item for
        // this user must be that process.
        int pid = startProcess("mehmet", "mehmet123", 12);
        HistoryWorkflowManagementActivity history = openHistory("mehmet", "mehmet123");
        selectTab(history.tabLayout, 2);
        waitUntil(() -> history.listSentItemsFragment != null && history.listSentItemsFragment.adapter != null
                && history.listSentItemsFragment.adapter.getItemCount() > 0);
        assertEquals(pid, (int) history.listSentItemsFragment.adapter.getItems().get(0).ProcessId);
        tap(listOf(history.listSentItemsFragment, R.id.ListViewWorkflowManagementApproves), 0);
        Intent next = nextStarted(history);
        HistoryWorkflowQuickViewActivity quick = start(HistoryWorkflowQuickViewActivity.class, next);
        LinearLayout[] events = new LinearLayout[1];
        // A one-element array carries the panel out of the lambda, which can only capture
        // effectively final locals; the quick view must show exactly two event buttons.
        waitUntil(() -> (events[0] = quick.findViewById(R.id.PnlEvents)) != null && events[0].getChildCount() == 2);

        // Event 0 opens detail for the started process.
        events[0].getChildAt(0).performClick();
        Intent detail = nextStarted(quick);
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pid, detail.getIntExtra("ProcessID", 0));

        // Event 1 acts at once: the first request is completed on the server with the Send event,
        // and an alert offering a remember-my-choice checkbox appears.
        events[0].getChildAt(1).performClick();
        waitUntil(() -> server.process(pid).requests.get(0).done != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Send", server.process(pid).requests.get(0).event);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ChkRememberMyChoice));
    }

    @Test
    public void longPressDeletesAHistoryNotification() {
        HistoryWorkflowManagementActivity history = openHistory("can", "can123");
        selectTab(history.tabLayout, 1);
        waitUntil(() -> history.listNotificationsFragment != null && history.listNotificationsFragment.adapter != null
                && history.listNotificationsFragment.adapter.getItemCount() == 1);
        // The item is kept before deleting, because the adapter no longer holds it once the list
        // has emptied.
        ProcessItem item = history.listNotificationsFragment.adapter.getItems().get(0);
        // Long press asks for confirmation; after confirming, the server must mark that request
        // deleted and the list must empty.
        longPress(listOf(history.listNotificationsFragment, R.id.ListViewWorkflowManagementNotifications), 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", content(ask));
        confirm(ask);
        waitUntil(() -> server.process(item.ProcessId).req(item.RequestId).deleted);
        waitUntil(() -> history.listNotificationsFragment.adapter.getItemCount() == 0);
    }
}
