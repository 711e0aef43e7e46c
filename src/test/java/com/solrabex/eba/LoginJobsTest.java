/*
 * Walks the app from `LoginActivity` onward: setting up servers, the login variants, session loss,
 * the bundled and server-side texts, and logout. The tests keep stored state through the
 * `AuthRepository` singleton and usually set it before an activity is built, because the login
 * screen reads that state when it starts. Child screens are started by hand from the intents they
 * asked for, and their results are handed back with `receiveResult`, since Robolectric does not
 * chain activities. Dialogs are found by their translated text through `text` and `alert`. The
 * private helpers type into fields, click, read the stored server list and follow started intents.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.components.eba.EbaCaptchaImageView;
import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.login.LoginQRCodeActivity;
import com.solrabex.eba.ui.login.LoginServerDefinitionActivity;
import com.solrabex.eba.ui.login.LoginServerListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Server definitions, login variants, session loss, texts and logout, from LoginActivity on. */
public class LoginJobsTest extends AppTest {
    /**
     * The application-wide repository that each test and each activity read the same stored state
     * from. It is created once for each test instance.
     */
    private final AuthRepository auth = AuthRepository.getInstance(RuntimeEnvironment.getApplication());

    // ------------------------------------------------------------ servers

    @Test
    public void j1_withoutServerTheDefinitionOpensAndTheTypedServerIsUsed() {
        // Clearing the server list before the activity is built means that, once it has started,
        // it has no server to use.
        auth.saveServerList(new ArrayList<>());
        // Built here instead of with `openLogin`, so the cleared list is what the activity finds
        // when it is created.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        confirm(alert(text("1100374")));
        // The screen starts the server definition for a result; `nextForResult` also takes that
        // start off the plain queue.
        IntentForResult def = nextForResult(login);
        LoginServerDefinitionActivity definition = start(LoginServerDefinitionActivity.class, def.intent);
        // The address is typed without a trailing slash, and the stored entry still equals
        // `serverUrl()`, so saving restores a slash that `replaceAll` removed.
        type(definition, R.id.TxtServerAddress, serverUrl().replaceAll("/$", ""));
        type(definition, R.id.TxtServerAlias, "Office");
        click(definition, R.id.ButtonSave);
        confirm(alert(text("1100363")));
        assertEquals(Activity.RESULT_OK, shadowOf(definition).getResultCode());
        // Handing the OK result back makes the login screen pick up the new server and ask it for
        // its languages.
        shadowOf(login).receiveResult(def.intent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(serverUrl() + "|Office"), servers());
        // Two languages show that the login screen adopted the new server and loaded its
        // languages.
        waitUntil(() -> serverUrl().equals(auth.getServerAddress()) && languages(login).getCount() == 2);
    }

    @Test
    public void j1_demoServerIsAddedFromSettingsList() {
        LoginServerListActivity list = openServerList(openLogin());
        LoginServerDefinitionActivity definition = addServer(list);
        click(definition, R.id.ButtonDemoSave);
        confirm(alert(text("1100363")));
        // The demo entry takes its address from the app's `demo_server_address` string and is
        // added after the existing Local server.
        assertEquals(List.of(serverUrl() + "|Local", definition.getString(R.string.demo_server_address) + "|Demo"), servers());
        // Reporting OK to the list makes it reload, so both saved servers appear as rows.
        shadowOf(list).receiveResult(new Intent(list, LoginServerDefinitionActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(2, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void j2_qrScanFillsTheServerAddress() {
        LoginServerDefinitionActivity definition = addServer(openServerList(openLogin()));
        click(definition, R.id.ButtonQrCode);
        IntentForResult scan = nextForResult(definition);
        assertEquals(LoginQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan comes back in the `SCAN_RESULT` extra, and its text is put into the address
        // field as it is.
        shadowOf(definition).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", serverUrl() + "qr/"));
        assertEquals(serverUrl() + "qr/", ((EditText) definition.findViewById(R.id.TxtServerAddress)).getText().toString());
        type(definition, R.id.TxtServerAlias, "Scanned");
        click(definition, R.id.ButtonSave);
        confirm(alert(text("1100363")));
        assertTrue(servers().contains(serverUrl() + "qr/|Scanned"));
    }

    @Test
    public void j3_serverIsEditedAndDeletedInTheList() {
        // A second server is stored before the login screen opens, so the list starts with two
        // rows.
        auth.addServer(pair(serverUrl() + "spare/", "Spare"));
        LoginActivity login = openLogin();
        LoginServerListActivity list = openServerList(login);
        // Editing row 0 opens the definition screen already filled with that server's alias.
        click(row(rows(list), 0), R.id.ButtonEditServer);
        LoginServerDefinitionActivity definition = start(LoginServerDefinitionActivity.class, nextForResult(list).intent);
        assertEquals("Local", ((EditText) definition.findViewById(R.id.TxtServerAlias)).getText().toString());
        type(definition, R.id.TxtServerAlias, "Main");
        click(definition, R.id.ButtonSave);
        confirm(alert(text("1100363")));
        // After the OK result the list reloads and shows the renamed alias.
        shadowOf(list).receiveResult(new Intent(list, LoginServerDefinitionActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("Main", ((TextView) row(rows(list), 0).findViewById(R.id.LblServerAlias)).getText().toString());
        click(row(rows(list), 1), R.id.ButtonDeleteServer);
        // Deleting a server asks first; the server is removed only after the alert is confirmed.
        confirm(alert(text("1100474")));
        assertEquals(List.of(serverUrl() + "|Main"), servers());
        assertEquals(1, rows(list).getAdapter().getItemCount());
        list.onBackPressed();
        // The list's result makes the login screen rebuild its server spinner from the stored
        // list, which is down to the renamed entry.
        shadowOf(login).receiveResult(new Intent(login, LoginServerListActivity.class), shadowOf(list).getResultCode(), new Intent());
        Spinner serverSpinner = login.findViewById(R.id.CmbServers);
        assertEquals(1, serverSpinner.getCount());
        assertEquals("Main", ((StringPair) serverSpinner.getItemAtPosition(0)).second);
    }

    @Test
    public void serverDefinitionRefusesBadAddressEmptyAliasAndDuplicate() {
        LoginServerDefinitionActivity definition = addServer(openServerList(openLogin()));
        // Each wrong entry gets its own alert, confirmed in turn: the bad address first, then the
        // empty alias.
        type(definition, R.id.TxtServerAddress, "not an address");
        type(definition, R.id.TxtServerAlias, "Bad");
        click(definition, R.id.ButtonSave);
        confirm(alert(text("1100352")));
        type(definition, R.id.TxtServerAddress, "http://eba.example/");
        type(definition, R.id.TxtServerAlias, "");
        click(definition, R.id.ButtonSave);
        confirm(alert(text("1100472")));
        // The same address already stored is refused with `address_already_added`. The screen then
        // finishes, and the stored list keeps only the first entry.
        type(definition, R.id.TxtServerAddress, serverUrl());
        type(definition, R.id.TxtServerAlias, "Again");
        click(definition, R.id.ButtonSave);
        confirm(alert(definition.getString(R.string.address_already_added)));
        assertTrue(definition.isFinishing());
        assertEquals(List.of(serverUrl() + "|Local"), servers());
    }

    // ------------------------------------------------------------ login

    @Test
    public void j4_pickedServerLanguageAndDomainReachTheServer() {
        // The selected server points at port 1 on localhost, so the first request fails and the
        // screen shows the alert with key 1100399. Choosing index 1 then switches to the working
        // server.
        auth.saveServerList(List.of(pair("http://127.0.0.1:1/", "Old"), pair(serverUrl(), "Local")));
        auth.saveServerAlias(pair("http://127.0.0.1:1/", "Old"));
        auth.saveServerAddress("http://127.0.0.1:1/");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        alert(text("1100399"));
        select(login, R.id.CmbServers, 1);
        // Languages and domains both reload from the newly chosen server; the remember-me option
        // shows once it answers.
        waitUntil(() -> languages(login).getCount() == 2 && ((Spinner) login.findViewById(R.id.CmbDomains)).getCount() == 2);
        assertEquals(serverUrl(), auth.getServerAddress());
        assertEquals(View.VISIBLE, login.findViewById(R.id.RememberMeContainer).getVisibility());
        select(login, R.id.CmbLanguage, 1);
        select(login, R.id.CmbDomains, 1);
        // Choosing language 1 changes the application's locale to Turkish right away, before any
        // login.
        assertEquals("tr", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        typeAndLogin(login, "zeynep", "zeynep123");
        // The token records the user, the language picked before login, and the chosen domain.
        assertEquals("zeynep", auth.getToken().userIdField);
        assertEquals("Turkish", auth.getToken().languageField);
        assertEquals("SOLRABEX", auth.getDomain().Value);
    }

    @Test
    public void j5_rememberedLoginUsesTheClientLanguageAndShowsTheLoginDate() {
        LoginActivity login = openLoginWithRememberMe();
        assertEquals("ayarlar", LanguageManager.getInstance().translate("1100329", "ayarlar"));
        Intent next = typeAndLogin(login, "can", "can123");
        assertEquals(WorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(auth.isLoggedIn());
        assertEquals("can", auth.getUsername());
        assertTrue(auth.getToken().idField.length() > 0);
        assertTrue(auth.isRememberMe());
        assertEquals("can123", auth.getPassword());
        assertEquals("Settings", LanguageManager.getInstance().translate("1100329", "ayarlar"));
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, next);
        String date = auth.getLastLoginDate();
        // The stored login date uses day, month and four-digit year with dots, then a 24-hour
        // time; the hub shows that same string.
        assertTrue(date, date.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(date, ((TextView) hub.findViewById(R.id.TxtLastLoginDate)).getText().toString());
    }

    @Test
    public void loginMistakesGetTheirMessages_wrongPasswordThenCaptchaThenWrongCaptcha() {
        LoginActivity login = openLogin();
        for (int i = 0; i < 2; i++) {
            // The dialog count is taken before each click so that `alert` looks only at newer
            // dialogs and does not confirm the previous attempt's alert again.
            int shown = ShadowDialog.getShownDialogs().size();
            loginClick(login, "mehmet", "wrong");
            confirm(alert("Wrong user name, password or domain", shown));
        }
        // The third wrong password brings up the captcha and clears the password field.
        loginClick(login, "mehmet", "wrong");
        waitUntil(() -> login.findViewById(R.id.CaptchaContainer).getVisibility() == View.VISIBLE);
        assertEquals("", ((EditText) login.findViewById(R.id.TxtPassword)).getText().toString());
        type(login, R.id.captchaInput, "wrong!");
        // With a wrong captcha even the right password is refused, and no screen is started.
        loginClick(login, "mehmet", "mehmet123");
        confirm(alert(text("1700143")));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The code shown by the captcha view is typed in, so the next attempt passes.
        type(login, R.id.captchaInput, ((EbaCaptchaImageView) login.findViewById(R.id.captchaImageView)).getCaptchaCode());
        Intent next = typeAndLogin(login, "mehmet", "mehmet123");
        assertEquals(WorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerChosenPointsToTheServerList() {
        LoginActivity login = openLogin();
        click(login, R.id.ButtonSetting);
        IntentForResult settings = nextForResult(login);
        // Every server is removed while the settings screen is open, as if all had been deleted in
        // the list before coming back.
        auth.saveServerList(new ArrayList<>()); // every server deleted in the list, then back
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        loginClick(login, "ayse", "ayse123");
        // With no server left, a login attempt brings up the alert with key 1100374 and opens the
        // server list instead of logging in.
        confirm(alert(text("1100374")));
        assertEquals(LoginServerListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void j6_twoFactorCodeIsAskedAndAWrongOneGetsTheServerMessage() {
        LoginActivity login = openLogin();
        // This user needs a second factor, so a code dialog follows the password. A wrong code
        // gets the server's message, and the right code finishes the login.
        loginClick(login, "emre", "emre123");
        enterCode(login, "111111");
        confirm(alert("Wrong verification code"));
        enterCode(login, "246810");
        assertEquals(WorkflowManagementActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(auth.isTwoFactor());
        assertEquals("emre", auth.getToken().userIdField);
    }

    @Test
    public void j7_googleSignInLogsTheMatchingUserIn() {
        LoginActivity login = openLogin();
        View google = login.findViewById(R.id.ButtonGoogleSignIn);
        // The sign-in button shows only once the server allows it, so the test waits for it before
        // clicking.
        waitUntil(() -> google.getVisibility() == View.VISIBLE);
        google.performClick();
        IntentForResult signIn = nextForResult(login);
        // The sign-in result carries an email and an id token; the server maps the email to one of
        // its users.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "mehmet.kaya@gmail.com").putExtra("idToken", "google-id-token"));
        assertEquals(WorkflowManagementActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(auth.isGoogleLogin());
        assertEquals("mehmet", auth.getToken().userIdField);
    }

    // ------------------------------------------------------------ session

    @Test
    public void j8_lostSessionWithRememberMeLogsInAgainSilently() {
        LoginActivity login = openLoginWithRememberMe();
        Intent next = typeAndLogin(login, "ayse", "ayse123");
        // The session id is kept so that the new login after `dropSessions` can be told apart from
        // the old one.
        String lost = auth.getToken().idField;
        server.dropSessions();
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, next);
        RecyclerView all = ((UltimateRecyclerView) hub.findViewById(R.id.ListViewWorkflowManagementAll)).mRecyclerView;
        waitUntil(() -> all.getAdapter().getItemCount() > 0);
        // With remember-me set, the hub logs in again with the stored password: the list fills,
        // the token id changes, and no other screen is started.
        assertNotEquals(lost, auth.getToken().idField);
        assertTrue(auth.isLoggedIn());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void j8_lostSessionWithoutRememberMeReturnsToLogin() {
        Intent next = typeAndLogin(openLogin(), "ayse", "ayse123");
        server.dropSessions();
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, next);
        // Without remember-me, the lost session sends the hub back to the login screen and clears
        // the stored token.
        assertEquals(LoginActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        assertFalse(auth.isLoggedIn());
        assertNull(auth.getToken());
    }

    @Test
    public void j34_bundledTextsBeforeLoginServerTextsAfter() {
        LoginActivity login = openLogin();
        // Before login the screen uses texts bundled with the app, and a key still translates to
        // the fallback given for it.
        assertTrue(contains(login.findViewById(R.id.ButtonLogin), "login"));
        assertEquals("arama", LanguageManager.getInstance().translate("1700413", "arama"));
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, typeAndLogin(login, "ayse", "ayse123"));
        // After login the hub's title and its locale follow the language the server returned.
        assertEquals("Search", hub.getSupportActionBar().getTitle().toString());
        assertEquals(Locale.ENGLISH.getLanguage(), hub.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void j36_logoutFromTheSideMenuClearsTheSession() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        RecyclerView menu = openSideMenu(hub);
        // The logout entry, at index 9, starts nothing directly; it first asks, and only the
        // confirmed alert starts the login screen.
        assertNull(tapMenuEntry(hub, menu, 9));
        assertTrue(contains(menu, LanguageManager.getInstance().translate("1701110", "oturumu_kapat")));
        confirm(alert(text("1100384")));
        Intent next = nextStarted(hub);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // `FLAG_ACTIVITY_CLEAR_TASK` removes the hub and anything below it from the task, so back
        // from the login screen cannot reach them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(auth.isLoggedIn());
        assertNull(auth.getToken());
    }

    // ------------------------------------------------------------ helpers

    private static String text(String key) {
        // The key is passed as its own fallback, so a text missing from the translations comes
        // back as the key itself.
        return LanguageManager.getInstance().translate(key, key);
    }

    private static StringPair pair(String address, String alias) {
        StringPair p = new StringPair();
        p.first = address;
        p.second = alias;
        return p;
    }

    private List<String> servers() {
        List<String> out = new ArrayList<>();
        // Each stored server becomes one "address|alias" string, so a whole list can be compared
        // with `List.of`.
        for (StringPair p : auth.getServerList()) out.add(p.first + "|" + p.second);
        return out;
    }

    private static LoginActivity openLoginWithRememberMe() {
        LoginActivity login = openLogin();
        waitUntil(() -> login.findViewById(R.id.RememberMeContainer).getVisibility() == View.VISIBLE);
        // The server list's selection loads the languages and the remember-me status a second time,
        // and each answer sets the switch from the stored choice: tick it once both have arrived.
        long end = System.currentTimeMillis() + 1000;
        // Waits a full second of wall-clock time through `waitUntil`, so both answers come in
        // before the switch is set.
        waitUntil(() -> System.currentTimeMillis() > end);
        ((SwitchButton) login.findViewById(R.id.ChkRememberMe)).setChecked(true);
        return login;
    }

    private static Spinner languages(LoginActivity login) {
        return login.findViewById(R.id.CmbLanguage);
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // The condition is already true, so `waitUntil` ends at its first check.
        waitUntil(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Same `waitUntil(() -> true)` after the click as in `select`.
        waitUntil(() -> true);
    }

    private static IntentForResult nextForResult(Activity activity) {
        IntentForResult[] next = new IntentForResult[1];
        // Polls until the activity has started something for a result, keeping it through a
        // one-element array because a lambda can only capture effectively final locals.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // A start for a result is also recorded among plain starts; taking it off here keeps a
        // later `nextStarted` from returning this same intent.
        shadowOf(activity).getNextStartedActivity();
        return next[0];
    }

    private static LoginServerListActivity openServerList(LoginActivity login) {
        click(login, R.id.ButtonSetting);
        return start(LoginServerListActivity.class, nextForResult(login).intent);
    }

    private static LoginServerDefinitionActivity addServer(LoginServerListActivity list) {
        click(list, R.id.ButtonAddServer);
        return start(LoginServerDefinitionActivity.class, nextForResult(list).intent);
    }

    private static RecyclerView rows(LoginServerListActivity list) {
        // The server list is an UltimateRecyclerView; its inner RecyclerView holds the adapter and
        // the row views.
        return ((UltimateRecyclerView) list.findViewById(R.id.ListViewServerList)).mRecyclerView;
    }

    /** Waits for a showing alert with this content (or title) text. */
    private static SweetAlertDialog alert(String text) {
        return alert(text, 0);
    }

    /** The same among the dialogs shown from index {@code from} on. */
    private static SweetAlertDialog alert(String text, int from) {
        // A dialog matches if either its content text or its title text equals the string exactly;
        // matching begins at dialog index `from`.
        return alert(from, d -> text.equals(d.getContentText()) || text.equals(d.getTitleText()));
    }

    private static void enterCode(LoginActivity login, String code) {
        MaterialDialog[] dialog = new MaterialDialog[1];
        // The second-factor code is asked for in a MaterialDialog rather than a SweetAlertDialog,
        // so this waits for that type to be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && (dialog[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
        dialog[0].getInputEditText().setText(code);
        dialog[0].getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the dialog has closed, so that the server's answer, or the next screen, has
        // been handled before the caller checks it.
        waitUntil(() -> !dialog[0].isShowing());
    }

    private static boolean contains(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the string exactly; a part
        // match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
