/*
 * Checks the settings screen against the test server: push toggles are posted and read back, a
 * password change takes effect on both the server and the app's stored login, the server's error
 * text is shown, and the saved choice is reset. openSettings reaches the screen through side-menu
 * entry 6 and starts it from the recorded intent. changePassword fills the three fields, taps the
 * button and returns the first non-progress SweetAlert raised after that tap. Each test first logs
 * in through openHub.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.settings.SettingsActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ebaserver.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsJobsTest extends AppTest {
    static SettingsActivity openSettings(WorkflowManagementActivity hub) {
        Intent next = tapMenuEntry(hub, openSideMenu(hub), 6);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return start(SettingsActivity.class, next);
    }

    static Dialog changePassword(SettingsActivity settings, String current, String next, String again) {
        // Remembers the dialog already on screen before the tap, so the wait skips it and the
        // progress spinner and returns only the answer to this change.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.TxtCurrentPassword)).setText(current);
        ((EditText) settings.findViewById(R.id.TxtNewPassword)).setText(next);
        ((EditText) settings.findViewById(R.id.TxtNewPasswordConfirm)).setText(again);
        click(settings, R.id.ButtonChangePassword);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void togglesAreSentToTheServer() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        SettingsActivity settings = openSettings(hub);
        click(settings, R.id.ChkApprove);
        // Toggling ChkApprove sends hasApprove 1 along with the device token and alias;
        // hasNotification stays 0 because it is never touched.
        waitUntil(() -> server.user("ayse").push != null && server.user("ayse").push.hasApprove == 1);
        click(settings, R.id.ChkMessage);
        waitUntil(() -> server.user("ayse").push.hasMessage == 1);
        Data.Push push = server.user("ayse").push;
        assertEquals(0, push.hasNotification);
        assertEquals("stub-push-token", push.deviceId);
        assertEquals("Local", push.alias);
        settings.finish();
        // Reopening reads the saved state back: approve on, notification off. Tapping approve
        // again sends 0 while hasMessage keeps 1.
        SettingsActivity again = openSettings(hub);
        assertTrue(((SwitchButton) again.findViewById(R.id.ChkApprove)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.ChkNotification)).isChecked());
        click(again, R.id.ChkApprove);
        waitUntil(() -> server.user("ayse").push.hasApprove == 0);
        assertEquals(1, server.user("ayse").push.hasMessage);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        WorkflowManagementActivity hub = openHub("mehmet", "mehmet123");
        SettingsActivity settings = openSettings(hub);
        Dialog done = changePassword(settings, "mehmet123", "kaya2024", "kaya2024");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) done).getAlerType());
        assertEquals("kaya2024", server.user("mehmet").password);

        // Delegations logs in again with the stored password: the new one
        DelegationGivenActivity delegations = start(DelegationGivenActivity.class, tapMenuEntry(hub, openSideMenu(hub), 7));
        // One delegation in the list shows that the re-login with the stored new password worked.
        waitUntil(() -> count(delegations.findViewById(R.id.ListViewDelegationTaken)) == 1);
        assertTrue(AuthRepository.getInstance(settings).isLoggedIn());

        // After logout the old password must be refused with "Wrong user name" and leave the app
        // logged out, while the new one leads to the hub.
        AuthRepository.getInstance(settings).logout();
        LoginActivity login = openLogin();
        loginClick(login, "mehmet", "mehmet123");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && content(ShadowDialog.getLatestDialog()).contains("Wrong user name"));
        assertFalse(AuthRepository.getInstance(login).isLoggedIn());
        Intent next = typeAndLogin(openLogin(), "mehmet", "kaya2024");
        assertEquals(WorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordErrorsShowTheServersAnswer() {
        SettingsActivity settings = openSettings(openHub("can", "can123"));
        // Both checks test only the end of the message, which is the server's own text; the stored
        // password stays can123 after both refusals.
        assertTrue(content(changePassword(settings, "wrong", "new1", "new1")).endsWith("The current password is wrong"));
        assertTrue(content(changePassword(settings, "can123", "new1", "new2")).endsWith("The new passwords do not match"));
        assertEquals("can123", server.user("can").password);
    }

    @Test
    public void resetMyChoiceForgetsTheSavedNextStep() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        // Saves choice 1 first so the reset has something to clear; afterwards getMyChoice must
        // return -1.
        AuthRepository.getInstance(hub).saveMyChoice(1);
        SettingsActivity settings = openSettings(hub);
        click(settings, R.id.ButtonResetMyChoice);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertEquals(-1, AuthRepository.getInstance(settings).getMyChoice());
    }
}
