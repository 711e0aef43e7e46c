package com.solrabex.eba;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import ebaserver.EbaServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs from the app's start: the server stand-in on 127.0.0.1, a server definition, LoginActivity, login; the shared taps and waits. */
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

    /** Robolectric keeps static fields from earlier tests: the screens' web views (static on purpose) and androidx's LocalBroadcastManager with the receivers of their screens. */
    @Before
    public void freshStatics() throws Exception {
        EbaApplication.mainWebView = null;
        EbaApplication.currentWebView = null;
        EbaApplication.tertiaryWebView = null;
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the answers to this test's requests arrive within it, so none lands in the next test. */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static String serverUrl() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, its clock moving on (the screens post delayed work), until the condition holds; the HTTP calls answer on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- login, screens

    protected static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> login.findViewById(R.id.CmbLanguage) != null
                && ((android.widget.Spinner) login.findViewById(R.id.CmbLanguage)).getCount() > 1);
        return login;
    }

    /** Types the user and password and taps Login. */
    static void loginClick(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.TxtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.TxtPassword)).setText(password);
        login.findViewById(R.id.ButtonLogin).performClick();
        waitUntil(() -> true);
    }

    /** Types the user and password and taps Login; returns the intent of the screen that opens. */
    protected static Intent typeAndLogin(LoginActivity login, String user, String password) {
        loginClick(login, user, password);
        return nextStarted(login);
    }

    /** Login from LoginActivity: the hub. */
    static WorkflowManagementActivity openHub(String user, String password) {
        return start(WorkflowManagementActivity.class, typeAndLogin(openLogin(), user, password));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent of the next screen the activity starts. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static View click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    // ---------------------------------------------------------------- lists

    /** The rows of an UltimateRecyclerView (its load-more footer left out), -1 before it has an adapter. */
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
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts under a view, each followed by '|'. */
    static String texts(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The texts (or hints) of the visible views, in order. */
    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static long lastTapUp;

    /** A finger tap on a list row. One that comes within the double-tap time of the last tap waits it out first, as a person's next tap would, so the rows' gesture detector does not take the two for a double tap. */
    static void tap(RecyclerView list, int position) {
        long sinceLastTap = SystemClock.uptimeMillis() - lastTapUp;
        if (sinceLastTap >= 0 && sinceLastTap <= ViewConfiguration.getDoubleTapTimeout())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1 - sinceLastTap));
        View row = row(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        lastTapUp = t + 50;
        waitUntil(() -> true);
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
        return nextStarted(activity);
    }

    // ---------------------------------------------------------------- tabs, toolbar, side menu

    static void selectTab(TabLayout tabs, int tab) {
        tabs.getTabAt(tab).view.performClick();
        waitUntil(() -> tabs.getSelectedTabPosition() == tab);
    }

    /** The count a tab shows, "" when it shows none. */
    static String badge(TabLayout tabs, int tab) {
        View box = tabs.getTabAt(tab).getCustomView().findViewById(R.id.PnlCounterContainer);
        return box.getVisibility() == View.VISIBLE ? ((TextView) box.findViewById(R.id.TxtCount)).getText().toString() : "";
    }

    static MenuItem menuItem(Activity activity, int id) {
        waitUntil(() -> activity.findViewById(R.id.MainToolbar) != null
                && ((Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().findItem(id) != null);
        return ((Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().findItem(id);
    }

    static void menuAction(Activity activity, int id) {
        menuItem(activity, id);
        ((Toolbar) activity.findViewById(R.id.MainToolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static RecyclerView openSideMenu(WorkflowManagementActivity hub) {
        Toolbar bar = hub.findViewById(R.id.MainToolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        RecyclerView menu = ((UltimateRecyclerView) hub.findViewById(R.id.ListViewDrawerMenu)).mRecyclerView;
        waitUntil(() -> menu.getChildCount() > 0);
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
            return nextStarted(hub);
        }
        throw new AssertionError("no menu entry " + id + " in " + ids);
    }

    // ---------------------------------------------------------------- dialogs

    /** Waits for the newest showing SweetAlert, among the dialogs shown from index {@code from} on, that matches. */
    static SweetAlertDialog alert(int from, Predicate<SweetAlertDialog> match) {
        SweetAlertDialog[] found = new SweetAlertDialog[1];
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= from; i--)
                if (shown.get(i) instanceof SweetAlertDialog && shown.get(i).isShowing() && match.test((SweetAlertDialog) shown.get(i))) {
                    found[0] = (SweetAlertDialog) shown.get(i);
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** The content text of a SweetAlert. */
    static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Taps the confirm button of a showing SweetAlert; the clock runs on past its closing animation. */
    static void confirm(Dialog dialog) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the confirm button of the SweetAlert that shows one (not a progress dialog). */
    static void confirm() {
        SweetAlertDialog[] dialog = new SweetAlertDialog[1];
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && (dialog[0] = (SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowing()
                && dialog[0].findViewById(cn.pedant.SweetAlert.R.id.confirm_button).getVisibility() == View.VISIBLE);
        confirm(dialog[0]);
    }

    /** Taps a date field, picks the date in its picker (found by its tag) and taps OK. */
    static void pickDate(FragmentActivity screen, View field, String tag, LocalDate date) {
        field.performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitUntil(() -> true);
    }
}
