package com.solrabex.eba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.restApi.models.MainListItem;
import com.solrabex.eba.ui.general.users.UserSelectActivity;
import com.solrabex.eba.ui.workflow.action.WorkflowActionDialog;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.detail.messages.list.MessageListFragment;
import com.solrabex.eba.ui.workflow.detail.tabs.WorkflowDetailTabsFragment;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import ebaserver.Data;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The user's taps on a process from the hub, shared by ProcessJobsTest and ProcessActionJobsTest. */
public abstract class ProcessScreens extends AppTest {
    /** Login as the user (password: user + "123"), the hub with its All tab loaded. */
    static WorkflowManagementActivity loadedHub(String user) {
        WorkflowManagementActivity hub = openHub(user, user + "123");
        waitUntil(() -> hub.allTabFragment != null && hub.allTabFragment.items.size() > 0);
        return hub;
    }

    static RecyclerView hubList(WorkflowManagementActivity hub) {
        return ((UltimateRecyclerView) hub.findViewById(R.id.ListViewWorkflowManagementAll)).mRecyclerView;
    }

    static int rowOf(List<MainListItem> items, int pid) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).Type == 1 && items.get(i).Approve.ProcessId == pid) return i;
        return -1;
    }

    /** Login, the hub, a long press on the request's row: the detail screen (its controller). */
    static ActivityController<WorkflowDetailActivity> detailController(String user, int pid) {
        WorkflowManagementActivity hub = loadedHub(user);
        longPress(hubList(hub), rowOf(hub.allTabFragment.items, pid));
        ActivityController<WorkflowDetailActivity> c = Robolectric.buildActivity(WorkflowDetailActivity.class,
                next(hub, WorkflowDetailActivity.class).intent).setup();
        waitUntil(() -> true);
        return c;
    }

    static WorkflowDetailActivity openDetail(String user, int pid) {
        return detailController(user, pid).get();
    }

    /** The detail screen with its document page loaded (its controller). */
    static ActivityController<WorkflowDetailActivity> documentController(String user, int pid) {
        ActivityController<WorkflowDetailActivity> c = detailController(user, pid);
        waitUntil(() -> EbaApplication.mainWebView != null && url() != null && url().contains("/pages/doc/"));
        return c;
    }

    static WorkflowDetailActivity openDocument(String user, int pid) {
        return documentController(user, pid).get();
    }

    /** The page says it is ready, the user taps Actions: the dialog's event buttons. */
    static LinearLayout openActions(WorkflowDetailActivity detail) {
        page("ebaFormIsReady");
        detail.getToolbar().getMenu().findItem(R.id.actions).getActionView().performClick();
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("ApproveDialogFragment") != null);
        WorkflowActionDialog dialog = (WorkflowActionDialog) detail.getSupportFragmentManager().findFragmentByTag("ApproveDialogFragment");
        LinearLayout buttons = dialog.getDialog().findViewById(R.id.PnlEventContainer);
        waitUntil(() -> buttons.getChildCount() > 0);
        return buttons;
    }

    /** Taps an event button of the Actions dialog (it acts 250 ms later). */
    static void tapEvent(LinearLayout buttons, int index) {
        buttons.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps a tab of the detail screen; the page's view. */
    static View openTab(WorkflowDetailActivity detail, int tab) {
        TabLayout tabs = detail.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() == 3 && ((ViewPager) detail.findViewById(R.id.EbaViewPager)).getAdapter() != null);
        selectTab(tabs, tab);
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (tab == 1 && f instanceof WorkflowDetailTabsFragment || tab == 2 && f instanceof MessageListFragment) return f.getView();
        throw new AssertionError("no tab " + tab);
    }

    static String url() {
        return shadowOf(EbaApplication.mainWebView).getLastLoadedUrl();
    }

    /** Acts as the document page: calls the JS interface the app added as "Android" (no JavaScript runs here). */
    static void page(String method, Object... args) {
        call(shadowOf(EbaApplication.mainWebView).getJavascriptInterface("Android"), method, args);
    }

    static void call(Object iface, String method, Object... args) {
        try {
            for (Method m : iface.getClass().getDeclaredMethods())
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    m.invoke(iface, args);
                }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        waitUntil(() -> true);
    }

    /** The newest SweetAlert of the type on screen. */
    static SweetAlertDialog alert(int type) {
        return alert(0, d -> d.getAlerType() == type);
    }

    /** The next screen of the type started with at least these flags (started screens are recorded app-wide: others are passed over). */
    static ShadowActivity.IntentForResult next(Activity activity, Class<? extends Activity> type, int flags) {
        ShadowActivity.IntentForResult[] n = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (n[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && type.getName().equals(n[0].intent.getComponent().getClassName()) && (n[0].intent.getFlags() & flags) == flags);
        return n[0];
    }

    static ShadowActivity.IntentForResult next(Activity activity, Class<? extends Activity> type) {
        return next(activity, type, 0);
    }

    /** The screen goes back to a fresh hub (NEW_TASK | CLEAR_TASK). */
    static void backToHub(Activity activity) {
        next(activity, WorkflowManagementActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** A finger swipe from right to left across the list. */
    static void swipeLeft(RecyclerView list) {
        float y = list.getHeight() / 2f, from = list.getWidth() * 0.9f, to = list.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The page of a horizontal pager list in view. */
    static View pageInView(RecyclerView pages) {
        LinearLayoutManager lm = (LinearLayoutManager) pages.getLayoutManager();
        int at = lm.findFirstCompletelyVisibleItemPosition();
        return at < 0 ? null : lm.findViewByPosition(at);
    }

    static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** Taps the add button, ticks the named users in UserSelectActivity, taps done and hands its result back. */
    static void pickUsers(Activity screen, int addButton, String... names) {
        click(screen, addButton);
        ShadowActivity.IntentForResult pick = next(screen, UserSelectActivity.class);
        UserSelectActivity select = start(UserSelectActivity.class, pick.intent);
        RecyclerView users = ((UltimateRecyclerView) select.findViewById(R.id.ListViewUserSelect)).mRecyclerView;
        waitUntil(() -> users.getAdapter().getItemCount() > 0 && users.getChildCount() > 0);
        for (String name : names) {
            boolean found = false;
            for (int i = 0; i < users.getAdapter().getItemCount() && !found; i++) {
                View row = row(users, i);
                if (found = name.equals(text(row, R.id.TxtPositionName))) row.performClick();
            }
            assertTrue(name, found);
        }
        shadowOf(select).clickMenuItem(R.id.done);
        assertTrue(select.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitUntil(() -> true);
    }

    /** The stored message with this text. */
    static Data.Msg storedMessage(String content) {
        for (int id = 1; server.message(id) != null; id++)
            if (content.equals(server.message(id).content)) return server.message(id);
        throw new AssertionError("no message " + content);
    }
}
