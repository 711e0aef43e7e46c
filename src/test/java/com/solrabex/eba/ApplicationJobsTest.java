package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.components.eba.EbaWebView;
import com.solrabex.eba.receivers.deeplink.CustomDeepLinkHandler;
import com.solrabex.eba.ui.applications.ApplicationsActivity;
import com.solrabex.eba.ui.general.webbrowser.WebBrowserActivity;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import ebaserver.Data;
import ebaserver.EbaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Applications from the side menu (tree, process start, web page) and the mail link to a request. */
public class ApplicationJobsTest extends AppTest {
    // ---------------------------------------------------------------- jobs

    @Test
    public void applicationsTreeStartsAProcessAndOpensAWebPage() {
        WorkflowManagementActivity hub = openHub("ayse", "ayse123");
        // Side-menu entry 3 leads to Applications; the list fills after the screen starts, so its
        // row count is awaited before any text is read.
        ApplicationsActivity apps = start(ApplicationsActivity.class, tapMenuEntry(hub, openSideMenu(hub), 3));
        UltimateRecyclerView top = apps.findViewById(R.id.ListViewApplications);
        waitUntil(() -> count(top) == 3);
        // Each row's text ends with a pipe, so three rows joined give this single string.
        assertEquals("Company portal|Reports|Start a process|", rowText(top, 0) + rowText(top, 1) + rowText(top, 2));

        // The child level is built with a controller rather than the start helper so that the same
        // instance can be recreated at the end of the test.
        ActivityController<ApplicationsActivity> levelScreen = Robolectric.buildActivity(ApplicationsActivity.class, tapForNext(apps, top, 2)).setup();
        ApplicationsActivity level = levelScreen.get();
        assertEquals("Start a process", level.getSupportActionBar().getTitle().toString());
        UltimateRecyclerView starts = level.findViewById(R.id.ListViewApplications);
        waitUntil(() -> count(starts) == 3);
        assertEquals("Leave request|", rowText(starts, 1));
        Intent opened = tapForNext(level, starts, 1);
        assertEquals(WorkflowDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The ProcessID extra is looked up on the server object to prove the tap really created a
        // process with the expected project and initiator.
        Data.Proc started = server.process(opened.getIntExtra("ProcessID", 0));
        assertEquals("Leave", started.project);
        assertEquals("ayse", started.initiator);
        assertEquals(opened.getIntExtra("RequestID", 0), started.requests.get(0).id);
        WorkflowDetailActivity detail = start(WorkflowDetailActivity.class, opened);
        // Detail counts as ready once its title shows the request name and the most recent dialog
        // has closed.
        waitUntil(() -> "Leave Request".equals(String.valueOf(detail.getSupportActionBar().getTitle()))
                && !ShadowDialog.getLatestDialog().isShowing());

        // Row 0 of the top level leads to a web page instead of another tree level.
        Intent web = tapForNext(apps, top, 0);
        ActivityController<WebBrowserActivity> pageScreen = Robolectric.buildActivity(WebBrowserActivity.class, web).setup();
        WebBrowserActivity page = pageScreen.get();
        EbaWebView view = page.findViewById(R.id.webView);
        // The Url extra must start with the server's pages/app/2 route followed by a query, and
        // the web view must have loaded exactly that URL.
        assertTrue(web.getStringExtra("Url").startsWith(serverUrl() + "pages/app/2?"));
        assertEquals(web.getStringExtra("Url"), shadowOf(view).getLastLoadedUrl());
        // the row tapped twice: the page screen opened on top takes the shared view, and closing it
        // gives the view back to the first one
        pageScreen.pause();
        Robolectric.buildActivity(WebBrowserActivity.class, web).setup().pause().stop().destroy();
        pageScreen.resume();
        // Identity checks, not equality: the same view object must return to the first screen and
        // sit inside its panel.
        assertSame(view, EbaApplication.currentWebView);
        assertSame(page.findViewById(R.id.pnlWebView), view.getParent());

        // turning the phone keeps the level on screen
        ApplicationsActivity turned = levelScreen.recreate().get();
        // The recreated instance must show the same title and load the same three child rows
        // again.
        assertEquals("Start a process", turned.getSupportActionBar().getTitle().toString());
        UltimateRecyclerView again = turned.findViewById(R.id.ListViewApplications);
        waitUntil(() -> count(again) == 3);
        assertEquals("Leave request|", rowText(again, 1));
    }

    @Test
    public void mailLinkOpensTheRequestInDetail() {
        typeAndLogin(openLogin(), "ayse", "ayse123");
        // The first two mailParam arguments come back as the ProcessID and RequestID extras, here
        // 1001 and 2.
        Intent detail = openLink(link(EbaServer.mailParam(1001, 2, 0, 0)));
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("ProcessID", 0));
        assertEquals(2, detail.getIntExtra("RequestID", 0));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void mailLinkThroughADelegationLogsInAsTheDelegateFirst() {
        typeAndLogin(openLogin(), "ayse", "ayse123");
        // Process 1011 is reached through a delegation, so the handler leads to the hub instead of
        // detail and switches the session to act as delegate with delegation id 3.
        Intent next = openLink(link(EbaServer.mailParam(1011, 2, 0, 0)));
        assertEquals(WorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthRepository.actingAsDelegate);
        assertEquals(3, AuthRepository.getInstance(RuntimeEnvironment.getApplication()).getDelegationId());
        WorkflowManagementActivity hub = start(WorkflowManagementActivity.class, next);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.PnlDelegationUserInfo).getVisibility());
        UltimateRecyclerView all = hub.findViewById(R.id.ListViewWorkflowManagementAll);
        waitUntil(() -> count(all) > 0);
        assertTrue(rowText(all, 0).contains("NDA with Globex"));
    }

    @Test
    public void mailLinkWhileLoggedOutWaitsThroughLogin() {
        String link = link(EbaServer.mailParam(1001, 2, 0, 0));
        // With no login the handler must finish and store the whole link as the pending deep link.
        Activity waiting = start(CustomDeepLinkHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitUntil(waiting::isFinishing);
        assertEquals(link, AuthRepository.getInstance(RuntimeEnvironment.getApplication()).getDeepLink());
        Intent login = shadowOf(waiting).getNextStartedActivity();
        // Every intent the handler started is drained; each must be LoginActivity, and at least
        // one must exist.
        for (Intent other = login; other != null; other = shadowOf(waiting).getNextStartedActivity())
            assertEquals(LoginActivity.class.getName(), other.getComponent().getClassName());
        assertNotNull(login);

        // Logging in with a pending link leads back to the handler instead of the hub and clears
        // the stored link to an empty string.
        Intent handler = typeAndLogin(openLogin(), "ayse", "ayse123");
        assertEquals(CustomDeepLinkHandler.class.getName(), handler.getComponent().getClassName());
        assertEquals("", AuthRepository.getInstance(RuntimeEnvironment.getApplication()).getDeepLink());
        Intent detail = openLink(handler.getDataString());
        assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("ProcessID", 0));
    }

    @Test
    public void mailLinkWithoutParamsIsAnInvalidRequest() {
        typeAndLogin(openLogin(), "ayse", "ayse123");
        // A link without a params value shows an Invalid Request alert; confirming it finishes the
        // handler without starting any screen.
        Activity handler = start(CustomDeepLinkHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("eba://request?id=5")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof cn.pedant.SweetAlert.SweetAlertDialog && dialog.isShowing());
        assertEquals("Invalid Request", content(dialog));
        confirm(dialog);
        assertTrue(handler.isFinishing());
        assertNull(shadowOf(handler).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** A mail link as the server writes it: the base64 value goes into the query as it is. */
    static String link(String params) {
        return "eba://request?params=" + params;
    }

    /** Opens the link the way Android does (the manifest's VIEW filter) and returns the intent of the screen it leads to. */
    static Intent openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Flags 0 make the package manager match against the manifest's intent filters, so this
        // fails if the eba request URI no longer routes to the handler.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(CustomDeepLinkHandler.class.getName(), target.activityInfo.name);
        return nextStarted(start(CustomDeepLinkHandler.class, view));
    }
}
