package com.solrabex.eba;

import static com.solrabex.eba.HubJobsTest.count;
import static com.solrabex.eba.HubJobsTest.menuAction;
import static com.solrabex.eba.HubJobsTest.openSideMenu;
import static com.solrabex.eba.HubJobsTest.row;
import static com.solrabex.eba.HubJobsTest.rowText;
import static com.solrabex.eba.HubJobsTest.selectTab;
import static com.solrabex.eba.HubJobsTest.tap;
import static com.solrabex.eba.HubJobsTest.tapMenuEntry;
import static com.solrabex.eba.HubJobsTest.waitFor;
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

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.ui.delegations.add.DelegationNewActivity;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.delegations.given.DelegationTakenFragment;
import com.solrabex.eba.ui.general.positions.PositionSelectActivity;
import com.solrabex.eba.ui.general.projects.ProjectSelectActivity;
import com.solrabex.eba.ui.general.users.UserSelectActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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
        ActivityController<WorkflowManagementActivity> hubc = Robolectric.buildActivity(WorkflowManagementActivity.class,
                typeAndLogin(openLogin(), "ayse", "ayse123")).setup();
        WorkflowManagementActivity hub = hubc.get();
        UltimateRecyclerView all = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitFor(() -> count(all) == 20);
        Intent open = tapMenuEntry(hub, openSideMenu(hub), 7);
        hubc.pause().stop();

        DelegationGivenActivity screen = start(DelegationGivenActivity.class, open);
        UltimateRecyclerView taken = screen.findViewById(R.id.ListViewDelegationTaken);
        waitFor(() -> count(taken) == 2);
        assertEquals("Can Demir|Approvals|3|Notifications|1|", rowText(taken, 0));
        assertTrue(rowText(taken, 1).startsWith("Zeynep Arslan|"));
        tap(taken.mRecyclerView, 0);
        confirm();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        hubc.restart();
        shadowOf(hub).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        hubc.resume();

        assertEquals(View.VISIBLE, hub.findViewById(R.id.PnlDelegationUserInfo).getVisibility());
        assertEquals("Can Demir", ((TextView) hub.findViewById(R.id.TxtDelegationUserName)).getText().toString());
        assertEquals("ayse", ((TextView) hub.findViewById(R.id.TxtRealUserName)).getText().toString());
        waitFor(() -> count(all) > 0);
        assertFalse(rows(all).contains("Test phones"));
        assertTrue(rows(all).contains("Office chairs"));
        selectTab(hub, 1);
        UltimateRecyclerView approvals = hub.findViewById(R.id.ListViewWorkflowManagementApproves);
        waitFor(() -> count(approvals) == 3);

        hub.findViewById(R.id.ButtonDelegationChange).performClick();
        confirm();
        assertEquals(View.GONE, hub.findViewById(R.id.PnlDelegationUserInfo).getVisibility());
        waitFor(() -> count(approvals) == 20);
        assertTrue(rowText(approvals, 0).contains("Test phones"));
        selectTab(hub, 0);
        waitFor(() -> count(all) == 20);
        assertTrue(rowText(all, 0).contains("Test phones"));
    }

    @Test
    public void givenDelegationsListNewProcessBasedOneAndDelete() {
        DelegationGivenActivity screen = delegations("ayse", "ayse123");
        UltimateRecyclerView given = given(screen);
        waitFor(() -> count(given) == 1);
        assertTrue(rowText(given, 0).contains("Mehmet Kaya"));
        assertTrue(rowText(given, 0).contains("Operations Manager"));

        Intent open = openNew(screen);
        DelegationNewActivity form = start(DelegationNewActivity.class, open);
        ((Spinner) form.findViewById(R.id.CmbDelegationType)).setSelection(1);
        waitFor(() -> form.findViewById(R.id.PnlProcessContainer).getVisibility() == View.VISIBLE);
        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Can Demir");
        assertEquals("Can Demir", ((TextView) form.findViewById(R.id.TxtUser)).getText().toString());
        pick(form, R.id.ButtonAddProcess, ProjectSelectActivity.class, R.id.ListViewProjectSelect, "Contract Approval");
        LocalDate end = LocalDate.now().plusDays(10);
        pickEndDate(form, end);
        assertEquals(end.getDayOfMonth() + "." + end.getMonthValue() + "." + end.getYear(),
                ((TextView) form.findViewById(R.id.TxtEndDate)).getText().toString());
        menuAction(form, R.id.send);
        confirm();
        waitFor(form::isFinishing);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> count(given) == 2);
        String added = rowText(given, 1);
        assertTrue(added, added.contains("Can Demir") && added.contains("Contract Approval") && added.contains(end.toString()));

        row(given.mRecyclerView, 0).findViewById(R.id.ButtonAddProcess).performClick();
        confirm();
        waitFor(() -> count(given) == 1);
        assertTrue(rowText(given, 0).contains("Can Demir"));

        DelegationGivenActivity receiver = delegations("can", "can123");
        UltimateRecyclerView taken = receiver.findViewById(R.id.ListViewDelegationTaken);
        waitFor(() -> count(taken) == 1);
        assertTrue(rowText(taken, 0).startsWith("Ayşe Yılmaz|"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void positionBasedDelegationUsesThePositionPicker() {
        DelegationGivenActivity screen = delegations("can", "can123");
        UltimateRecyclerView given = given(screen);
        Intent open = openNew(screen);
        DelegationNewActivity form = start(DelegationNewActivity.class, open);
        ((Spinner) form.findViewById(R.id.CmbDelegationType)).setSelection(2);
        waitFor(() -> form.findViewById(R.id.PnlPositionContainer).getVisibility() == View.VISIBLE);
        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Emre Şahin");
        pick(form, R.id.ButtonAddPosition, PositionSelectActivity.class, R.id.ListViewPositionSelect, "Legal Counsel");
        assertEquals("Legal Counsel", ((TextView) form.findViewById(R.id.TxtPosition)).getText().toString());
        menuAction(form, R.id.send);
        confirm();
        waitFor(form::isFinishing);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> count(given) == 2);
        assertTrue(rowText(given, 1).contains("Emre Şahin"));
        assertTrue(rowText(given, 1).contains("pozisyonlar|: Legal Counsel"));
    }

    @Test
    public void newDelegationWithoutUserProcessOrPositionIsRefused() {
        DelegationGivenActivity screen = delegations("ayse", "ayse123");
        DelegationNewActivity form = start(DelegationNewActivity.class, openNew(screen));
        menuAction(form, R.id.send);
        assertEquals("vekalet_atanacak_kisi_secimi_zorunludur", warning());

        pick(form, R.id.ButtonAddUser, UserSelectActivity.class, R.id.ListViewUserSelect, "Zeynep Arslan");
        ((Spinner) form.findViewById(R.id.CmbDelegationType)).setSelection(1);
        waitFor(() -> form.findViewById(R.id.PnlProcessContainer).getVisibility() == View.VISIBLE);
        menuAction(form, R.id.send);
        assertEquals("surec_secimi_zorunludur", warning());

        ((Spinner) form.findViewById(R.id.CmbDelegationType)).setSelection(2);
        waitFor(() -> form.findViewById(R.id.PnlPositionContainer).getVisibility() == View.VISIBLE);
        menuAction(form, R.id.send);
        assertEquals("vekalet_verilen_pozisyon_secimi_zorunludur", warning());
        assertFalse(form.isFinishing());
    }

    @Test
    public void givenTabOnlyWhenTheTokenAllowsWebDelegation() {
        DelegationGivenActivity screen = delegations("mehmet", "mehmet123");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(1, tabs.getTabCount());
        DelegationTakenFragment taken = (DelegationTakenFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> taken.loaded);
        assertNull(screen.findViewById(R.id.ListViewDelegationGiven));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and opens the Delegations screen from the hub's side menu. */
    static DelegationGivenActivity delegations(String user, String password) {
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, typeAndLogin(openLogin(), user, password));
        return start(DelegationGivenActivity.class, tapMenuEntry(hub, openSideMenu(hub), 7));
    }

    static UltimateRecyclerView given(DelegationGivenActivity screen) {
        givenTab(screen);
        waitFor(() -> screen.findViewById(R.id.ListViewDelegationGiven) != null);
        return screen.findViewById(R.id.ListViewDelegationGiven);
    }

    static void givenTab(DelegationGivenActivity screen) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        waitFor(() -> true);
    }

    static Intent openNew(DelegationGivenActivity screen) {
        given(screen);
        screen.findViewById(R.id.ButtonNewDelegation).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens a picker from the form, ticks the row showing {@code text}, taps Done and hands the result back. */
    static void pick(Activity form, int button, Class<? extends Activity> type, int listId, String text) {
        form.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        Activity picker = start(type, next[0]);
        UltimateRecyclerView list = picker.findViewById(listId);
        waitFor(() -> count(list) > 0);
        int i = 0;
        while (!rowText(list, i).contains(text)) i++;
        row(list.mRecyclerView, i).performClick();
        menuAction(picker, R.id.done);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(next[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);
    }

    static void pickEndDate(FragmentActivity form, LocalDate date) {
        form.findViewById(R.id.PnlEndDateContainer).performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("bitis_tarihi_picker") != null);
        DatePickerDialog picker = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("bitis_tarihi_picker");
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor(() -> true);
    }

    static String warning() {
        cn.pedant.SweetAlert.SweetAlertDialog dialog = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
        confirm();
        return text;
    }

    /** Taps the confirm button of the SweetAlert dialog that shows one (not a progress dialog). */
    static void confirm() {
        cn.pedant.SweetAlert.SweetAlertDialog[] dialog = new cn.pedant.SweetAlert.SweetAlertDialog[1];
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
                && (dialog[0] = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing()
                && dialog[0].findViewById(cn.pedant.SweetAlert.R.id.confirm_button).getVisibility() == View.VISIBLE);
        dialog[0].findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> true);
    }

    static String rows(UltimateRecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(list); i++) b.append(rowText(list, i));
        return b.toString();
    }
}
