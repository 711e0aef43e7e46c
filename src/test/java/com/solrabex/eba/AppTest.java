package com.solrabex.eba;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.ui.login.LoginActivity;

import ebaserver.EbaServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs from the app's start: the server stand-in on 127.0.0.1, a server definition, LoginActivity, login. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static EbaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = EbaServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void defineServer() {
        AuthRepository auth = AuthRepository.getInstance(RuntimeEnvironment.getApplication());
        auth.logout();
        StringPair pair = new StringPair();
        pair.first = serverUrl();
        pair.second = "Local";
        auth.addServer(pair);
        auth.saveServerAlias(pair);
        auth.saveServerAddress(pair.first);
    }

    protected static String serverUrl() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Runs the main looper until the condition holds; the HTTP calls answer on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> login.findViewById(R.id.CmbLanguage) != null
                && ((android.widget.Spinner) login.findViewById(R.id.CmbLanguage)).getCount() > 1);
        return login;
    }

    /** Types the user and password and taps Login; returns the intent of the screen that opens. */
    protected static Intent typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.TxtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.TxtPassword)).setText(password);
        login.findViewById(R.id.ButtonLogin).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static View click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }
}
