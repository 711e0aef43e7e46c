/*
 * Robolectric tests for the Delegations screen, which is side-menu entry 7. On the taken tab,
 * choosing a delegation switches the hub to act as the delegator until the user returns to their
 * own account. On the given tab, delegations are listed, created through DelegationNewActivity and
 * deleted. Because no real activity stack runs, each finished child screen's result is handed back
 * to its caller through receiveResult. Helpers at the end chain the steps: log in and open the
 * screen, switch to the given tab, open the form, run each picker screen and submit, each handing
 * the next step the intent or view it needs.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.ui.delegations.add.DelegationNewActivity;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.delegations.given.DelegationTakenFragment;
import com.solrabex.eba.ui.general.positions.PositionSelectActivity;
import com.solrabex.eba.ui.general.projects.ProjectSelectActivity;
import com.solrabex.eba.ui.general.users.UserSelectActivity;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Delegations from the side menu: taken ones (acting as the delegator, then back), given ones (list, new, delete). */
public class DelegationJobsTest extends AppTest {
    // ---------------------------------------------------------------- jobs

    @Test
    public void takenDelegationShowsTheDelegatorsWorkUntilReturnToOwnAccount() {
        // The hub is built with a controller so that it can be paused and stopped while the
        // delegation screen runs, then restarted and resumed to take the result.
        ActivityController<WorkflowManagementActivity> hubc = Robolectric.buildActivity(WorkflowManagementActivity.class,
                typeAndLogin(openLogin(), "ayse", "ayse123")).setup();
        WorkflowManagementActivity hub = hubc.get();
        UltimateRecyclerView all = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        // Twenty rows is the user's own list; later checks compare against it after acting as
        // someone else.
        waitUntil(() -> count(all) == 20);
        Intent open = tapMenuEntry(hub, openSideMenu(hub), 7);
        hubc.pause().stop();

        DelegationGivenActivity screen = start(DelegationGivenActivity.class, open);
        UltimateRecyclerView taken = screen.findViewById(R.id.ListViewDelegationTaken);
        waitUntil(() -> count(taken) == 2);
        // A taken row joins the delegator's name with each delegated kind and its count, each part
        // followed by a pipe.
        assertEquals("Can Demir|Approvals|3|Notifications|1|", rowText(taken, 0));
        assertTrue(rowText(taken, 1).startsWith("Zeynep Arslan|"));
        // Tapping a taken delegation asks for confirmation; confirming finishes the screen with
        // RESULT_OK.
        tap(taken.mRecyclerView, 0);
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        hubc.restart();
        // The result is delivered between restart and resume, the order in which Android calls
        // onActivityResult before onResume.
        shadowOf(hub).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        hubc.resume();

        // While acting as delegate, the panel shows the delegator in the delegation name field and
        // the logged-in user in the real user field.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.PnlDelegationUserInfo).getVisibility());
        assertEquals("Can Demir", ((TextView) hub.findViewById(R.id.TxtDelegationUserName)).getText().toString());
        assertEquals("ayse", ((TextView) hub.findViewById(R.id.TxtRealUserName)).getText().toString());
        waitUntil(() -> count(all) > 0);
        // The all list now holds the delegator's work: a row from the user's own list is gone and
        // one of the delegator's is present.
        assertFalse(rows(all).contains("Test phones"));
        assertTrue(rows(all).contains("Office chairs"));
        // Tab 1 is approvals; under the delegation it holds three rows, matching the approvals
        // count of 3 shown in the taken row.
        selectTab(hub.tabLayout, 1);
        UltimateRecyclerView approvals = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitUntil(() -> count(approvals) == 3);

        // Returning to the own account also asks for confirmation; afterwards the panel is gone
        // and both lists refill to the user's twenty rows.
        hub.findViewById(R.id.ButtonDelegationChange).performClick();
        confirm();
        assertEquals(View.GONE, hub.findViewById(R.id.PnlDelegationUserInfo).getVisibility());
        waitUntil(() -> count(approvals) == 20);
        assertTrue(rowText(approvals, 0).contains("Test phones"));
        selectTab(hub.tabLayout, 0);
        waitUntil(() -> count(all) == 20);
        assertTrue(rowText(all, 0).contains("Test phones"));
    }

    @Test
    public void givenDelegationsListNewProcessBasedOneAndDelete() {
        DelegationGivenActivity screen = delegations("ayse", "ayse123");
        UltimateRecyclerView given = given(screen);
        // The user starts with exactly one given delegation, so the new one must appear at index
        // 1.
        waitUntil(() -> count(given) == 1);
        assertTrue(rowText(given, 0).contains("Mehmet Kaya"));
        assertTrue(rowText(given, 0).contains("Operations Manager"));

        Intent open = openNew(screen);
        DelegationNewActivity form = start(DelegationNewActivity.class, open);
        // Spinner index 1 is the process-based type, which shows the process picker row.
        chooseType(form, 1, R.id.PnlProcessContainer);
        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Can Demir");
        assertEquals("Can Demir", ((TextView) form.findViewById(R.id.TxtUser)).getText().toString());
        pick(form, R.id.ButtonAddProcess, ProjectSelectActivity.class, R.id.ListViewProjectSelect, "Contract Approval");
        // Ten days ahead keeps the end date in the future whenever the test runs; the field shows
        // day, month and year joined by dots without zero padding, while the list row holds the
        // ISO form from LocalDate.toString.
        LocalDate end = LocalDate.now().plusDays(10);
        pickDate(form, form.findViewById(R.id.PnlEndDateContainer), "bitis_tarihi_picker", end);
        assertEquals(end.getDayOfMonth() + "." + end.getMonthValue() + "." + end.getYear(),
                ((TextView) form.findViewById(R.id.TxtEndDate)).getText().toString());
        send(screen, open, form);
        waitUntil(() -> count(given) == 2);
        String added = rowText(given, 1);
        assertTrue(added, added.contains("Can Demir") && added.contains("Contract Approval") && added.contains(end.toString()));

        // Row 0, the delegation that existed before, is deleted through its ButtonAddProcess view;
        // after confirming, only the new delegation is left.
        row(given.mRecyclerView, 0).findViewById(R.id.ButtonAddProcess).performClick();
        confirm();
        waitUntil(() -> count(given) == 1);
        assertTrue(rowText(given, 0).contains("Can Demir"));

        // Logging in as the new delegate must show the delegation in their taken list, led by the
        // delegator's name.
        DelegationGivenActivity receiver = delegations("can", "can123");
        UltimateRecyclerView taken = receiver.findViewById(R.id.ListViewDelegationTaken);
        waitUntil(() -> count(taken) == 1);
        assertTrue(rowText(taken, 0).startsWith("Ayşe Yılmaz|"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aUserOfAnotherDomainOpensDelegations() {
        LoginActivity login = openLogin();
        Spinner domains = login.findViewById(R.id.CmbDomains);
        // The domain spinner fills from the server with two entries; index 1 selects the second
        // domain before logging in.
        waitUntil(() -> domains.getCount() == 2);
        domains.setSelection(1);
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, typeAndLogin(login, "zeynep", "zeynep123"));
        DelegationGivenActivity screen = start(DelegationGivenActivity.class, tapMenuEntry(hub, openSideMenu(hub), 7));
        // The first fragment is the taken tab; its loaded flag is awaited before the given tab is
        // opened.
        DelegationTakenFragment taken = (DelegationTakenFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> taken.loaded);
        UltimateRecyclerView given = given(screen);
        waitUntil(() -> count(given) == 1);
        assertTrue(rowText(given, 0).contains("Ayşe Yılmaz"));
        // The user must still be logged in after both tabs have loaded.
        assertTrue(AuthRepository.getInstance(screen).isLoggedIn());
    }

    @Test
    public void positionBasedDelegationUsesThePositionPicker() {
        DelegationGivenActivity screen = delegations("can", "can123");
        UltimateRecyclerView given = given(screen);
        Intent open = openNew(screen);
        DelegationNewActivity form = start(DelegationNewActivity.class, open);
        // Type index 2 is the position-based type, which shows the position picker row.
        chooseType(form, 2, R.id.PnlPositionContainer);
        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Emre Şahin");
        pick(form, R.id.ButtonAddPosition, PositionSelectActivity.class, R.id.ListViewPositionSelect, "Legal Counsel");
        assertEquals("Legal Counsel", ((TextView) form.findViewById(R.id.TxtPosition)).getText().toString());
        send(screen, open, form);
        waitUntil(() -> count(given) == 2);
        assertTrue(rowText(given, 1).contains("Emre Şahin"));
        // The row shows the chosen position after a label part that ends in a pipe.
        assertTrue(rowText(given, 1).contains("pozisyonlar|: Legal Counsel"));
    }

    @Test
    public void newDelegationWithoutUserProcessOrPositionIsRefused() {
        DelegationGivenActivity screen = delegations("ayse", "ayse123");
        DelegationNewActivity form = start(DelegationNewActivity.class, openNew(screen));
        // Each refused send shows a warning and keeps the form open; the text names the first
        // missing field, in order: user, then process for the process type, then position for the
        // position type.
        menuAction(form, R.id.send);
        assertEquals("vekalet_atanacak_kisi_secimi_zorunludur", warning());

        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Zeynep Arslan");
        chooseType(form, 1, R.id.PnlProcessContainer);
        menuAction(form, R.id.send);
        assertEquals("surec_secimi_zorunludur", warning());

        chooseType(form, 2, R.id.PnlPositionContainer);
        menuAction(form, R.id.send);
        assertEquals("vekalet_verilen_pozisyon_secimi_zorunludur", warning());
        // None of the three refused sends may finish the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void givenTabOnlyWhenTheTokenAllowsWebDelegation() {
        DelegationGivenActivity screen = delegations("mehmet", "mehmet123");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // For this user the tab strip is hidden, holds a single tab, and the given list is never
        // built.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(1, tabs.getTabCount());
        DelegationTakenFragment taken = (DelegationTakenFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // The check for the given list runs only after the taken tab has loaded, so a given list
        // built late would still be caught.
        waitUntil(() -> taken.loaded);
        assertNull(screen.findViewById(R.id.ListViewDelegationGiven));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and opens the Delegations screen from the hub's side menu. */
    static DelegationGivenActivity delegations(String user, String password) {
        WorkflowManagementActivity hub = openHub(user, password);
        return start(DelegationGivenActivity.class, tapMenuEntry(hub, openSideMenu(hub), 7));
    }

    static UltimateRecyclerView given(DelegationGivenActivity screen) {
        // Tab 1 is the given tab; its list may not exist until the tab's fragment has built its
        // view, so it is awaited before being returned.
        selectTab(screen.findViewById(R.id.tabs), 1);
        waitUntil(() -> screen.findViewById(R.id.ListViewDelegationGiven) != null);
        return screen.findViewById(R.id.ListViewDelegationGiven);
    }

    static Intent openNew(DelegationGivenActivity screen) {
        // The new-delegation button is on the given tab, so that tab is shown first; the intent
        // the button starts is returned for the caller to start the form.
        given(screen);
        screen.findViewById(R.id.ButtonNewDelegation).performClick();
        return nextStarted(screen);
    }

    /** Opens a picker from the form, ticks the row showing {@code text}, taps Done and hands the result back. */
    static void pick(Activity form, int button, Class<? extends Activity> type, int listId, String text) {
        form.findViewById(button).performClick();
        Intent next = nextStarted(form);
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity picker = start(type, next);
        UltimateRecyclerView list = picker.findViewById(listId);
        waitUntil(() -> count(list) > 0);
        // The scan has no upper bound, so the text must be among the rows already loaded.
        int i = 0;
        while (!rowText(list, i).contains(text)) i++;
        row(list.mRecyclerView, i).performClick();
        // Done finishes the picker; its own result code and intent are then passed to the form as
        // a return would pass them.
        menuAction(picker, R.id.done);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> true);
    }

    /** Chooses the delegation type; its picker row shows. */
    static void chooseType(DelegationNewActivity form, int type, int row) {
        ((Spinner) form.findViewById(R.id.CmbDelegationType)).setSelection(type);
        waitUntil(() -> form.findViewById(row).getVisibility() == View.VISIBLE);
    }

    /** Sends the form, confirms, and hands its result back to the Delegations screen. */
    static void send(DelegationGivenActivity screen, Intent open, DelegationNewActivity form) {
        menuAction(form, R.id.send);
        confirm();
        waitUntil(form::isFinishing);
        // RESULT_OK is passed directly, and only the result intent is taken from the finished
        // form.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    static String warning() {
        // Fails unless the latest dialog is a showing SweetAlertDialog; its text is read before
        // confirming closes it.
        cn.pedant.SweetAlert.SweetAlertDialog dialog = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = content(dialog);
        confirm();
        return text;
    }

    static String rows(UltimateRecyclerView list) {
        StringBuilder b = new StringBuilder();
        // The count is read again on each pass; rows are joined with no separator beyond the pipes
        // in each row's text.
        for (int i = 0; i < count(list); i++) b.append(rowText(list, i));
        return b.toString();
    }
}
