/*
 * Robolectric tests that act on a request from its detail screen's Actions dialog and check what
 * the test server records for each kind of action. Each test opens a request for a user and taps
 * an event in the Actions list. It checks that the page is asked to run continueProcessForMobile
 * with that event's index, then plays the page's continueProcess answer. From there the flow
 * splits into a plain confirmation, a reason dialog, a separate event form screen or a mobile
 * signing dialog. Server state is polled with waitUntil because the app reaches the server
 * asynchronously.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.ui.workflow.detail.WorkFlowEventFormDetailActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;

import ebaserver.Data;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Acting on a request from the detail screen's Actions dialog — approve, reason, event form, mobile signing. */
public class ProcessActionJobsTest extends ProcessScreens {

    // ------------------------------------------------------------------ actions

    @Test
    public void approveFromTheActionsDialog() {
        WorkflowDetailActivity detail = openDocument("ayse", 1105);
        LinearLayout buttons = openActions(detail);
        // Request 1105 offers three events; position 0 is the one the server later records as
        // "Approve".
        assertEquals(3, buttons.getChildCount());
        tapEvent(buttons, 0);
        // The tapped row's position becomes the JavaScript argument, and page(...) then answers
        // with the same index, as the web page would.
        assertEquals("javascript:continueProcessForMobile(0)", url());
        page("continueProcess", 0);
        confirm(alert(SweetAlertDialog.WARNING_TYPE));
        // Step 2 of the request only gets a done value once the confirmed action reaches the
        // server, so the event is read only after polling for it.
        waitUntil(() -> server.process(1105).req(2).done != null);
        assertEquals("Approve", server.process(1105).req(2).event);
        backToHub(detail);
    }

    // ------------------------------------------------------------------ reason, event form

    @Test
    public void rejectAsksForAReason() {
        WorkflowDetailActivity detail = openDocument("ayse", 1106);
        tapEvent(openActions(detail), 1);
        assertEquals("javascript:continueProcessForMobile(1)", url());
        page("continueProcess", 1);
        // The reason dialog appears after the continueProcess answer is handled, so the test waits
        // for the latest dialog to be a MaterialDialog before casting.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Continue with an empty reason field must be refused with a warning whose text comes from
        // the same LanguageManager key and fallback pair.
        reason.getCustomView().findViewById(R.id.ButtonContinue).performClick();
        SweetAlertDialog warning = alert(SweetAlertDialog.WARNING_TYPE);
        assertEquals(LanguageManager.getInstance().translate("1100432", "neden_giriniz"), warning.getContentText());
        confirm(warning);
        // Once the warning is confirmed the reason dialog is still open and nothing has been sent,
        // so the user can type a reason and retry.
        assertTrue(reason.isShowing());
        assertNull(server.process(1106).req(2).done);

        ((EditText) reason.getCustomView().findViewById(R.id.TxtReason)).setText("Dates overlap");
        reason.getCustomView().findViewById(R.id.ButtonContinue).performClick();
        waitUntil(() -> server.process(1106).req(2).done != null);
        Data.Req req = server.process(1106).req(2);
        assertEquals("Reject", req.event);
        assertEquals("Dates overlap", req.reason);
        // A rejection with a reason moves the whole process to "rejected", and the detail screen
        // then finishes on its own.
        assertEquals("rejected", server.process(1106).status);
        waitUntil(detail::isFinishing);
    }

    @Test
    public void eventFormOpensAndContinuesFromThere() {
        WorkflowDetailActivity detail = openDocument("ayse", 1003);
        tapEvent(openActions(detail), 2);
        assertEquals("javascript:continueProcessForMobile(2)", url());
        page("continueProcess", 2);
        // Robolectric does not launch started activities, so the form screen is built by hand from
        // the intent the detail screen tried to start.
        Intent formIntent = next(detail, WorkFlowEventFormDetailActivity.class).intent;
        ActivityController<WorkFlowEventFormDetailActivity> formScreen = Robolectric.buildActivity(WorkFlowEventFormDetailActivity.class, formIntent).setup();
        WorkFlowEventFormDetailActivity form = formScreen.get();
        waitUntil(() -> true);
        String formUrl = formIntent.getStringExtra("EventFormPath");
        assertEquals(formUrl, shadowOf(EbaApplication.tertiaryWebView).getLastLoadedUrl());
        // The form's address comes from the intent's EventFormPath extra and must point under the
        // server's pages/form/ path.
        assertTrue(formUrl.startsWith(serverUrl() + "pages/form/"));

        // the form page: ready, then hands over its id when asked
        Object formPage = shadowOf(EbaApplication.tertiaryWebView).getJavascriptInterface("Android");
        // The object registered under the name "Android" is what the page calls into; calling
        // ebaFormIsReady on it plays the page's part.
        call(formPage, "ebaFormIsReady");
        assertEquals("javascript:getEventFormIdForMobile()", shadowOf(EbaApplication.tertiaryWebView).getLastLoadedUrl());
        // The regex keeps only the digits between "/form/" and "?", so a path like
        // ".../pages/form/42?k=x" hands back "42".
        call(formPage, "setEventFormId", formUrl.replaceAll(".*/form/(\\d+)\\?.*", "$1"));
        // switching away for a moment keeps the form as the user filled it
        formScreen.pause().resume();
        // After a pause and resume the last loaded URL is still the id request, which shows the
        // form page was not reloaded and the entries remain.
        assertEquals("javascript:getEventFormIdForMobile()", shadowOf(EbaApplication.tertiaryWebView).getLastLoadedUrl());
        // a file picked for the form's file input reaches the page
        Uri[] picked = new Uri[1];
        // The chooser callback keeps the first chosen Uri; the chooser starts an activity for
        // result, which is answered here with a content Uri.
        shadowOf(EbaApplication.tertiaryWebView).getWebChromeClient().onShowFileChooser(EbaApplication.tertiaryWebView, uris -> picked[0] = uris[0], null);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/receipt.pdf")));
        assertEquals(Uri.parse("content://files/receipt.pdf"), picked[0]);
        MenuItem actions = form.getToolbar().getMenu().findItem(R.id.actions);
        assertTrue(actions.isVisible());
        actions.getActionView().performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.PnlEventContainer)).getChildAt(0).performClick();
        // Advancing the main looper by 300 ms lets delayed work run before the save call is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("javascript:saveEventDocumentForMobile(0)", shadowOf(EbaApplication.tertiaryWebView).getLastLoadedUrl());
        // The page reporting success is what lets the process continue and the server record
        // "Approve with form".
        call(formPage, "eventFormResultForMobile", "success");
        waitUntil(() -> server.process(1003).req(2).done != null);
        assertEquals("Approve with form", server.process(1003).req(2).event);
        backToHub(form);

        // the closed screen's page view goes with it: the next form screen has its own, and a page
        // error about clearing it leaves the screen able to pause and resume
        formScreen.pause().stop().destroy();
        ActivityController<WorkFlowEventFormDetailActivity> nextScreen = Robolectric.buildActivity(WorkFlowEventFormDetailActivity.class, formIntent).setup();
        // The new screen's tertiary web view is bound to that screen's context, so it is not the
        // page view of the destroyed screen.
        assertSame(nextScreen.get(), EbaApplication.tertiaryWebView.getContext());
        // The console error is fed straight to the chrome client; the test passes only if the
        // pause and resume below do not throw.
        shadowOf(EbaApplication.tertiaryWebView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("Uncaught TypeError: window.singlePageClear is not a function", formUrl, 1, ConsoleMessage.MessageLevel.ERROR));
        nextScreen.pause().resume();
    }

    // ------------------------------------------------------------------ mobile signing

    @Test
    public void mobileSigningThenContinue() {
        WorkflowDetailActivity detail = openDocument("ayse", 1004);
        tapEvent(openActions(detail), 0);
        assertEquals("javascript:continueProcessForMobile(0)", url());
        page("continueProcess", 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog sign = ShadowDialog.getLatestDialog();
        // Sign with an empty phone number is refused with a translated warning and no request is
        // sent.
        sign.findViewById(R.id.btnSign).performClick();
        SweetAlertDialog warning = alert(SweetAlertDialog.WARNING_TYPE);
        assertEquals(LanguageManager.getInstance().translate("1700152", "gsm_bos_gecilemez"), warning.getContentText());
        confirm(warning);

        ((EditText) sign.findViewById(R.id.phoneNumber)).setText("5551234567");
        sign.findViewById(R.id.btnSign).performClick();
        // A filled-in number closes the signing dialog, step 3 records the signing event, and the
        // process ends as "approved".
        assertFalse(sign.isShowing());
        waitUntil(() -> server.process(1004).req(3).done != null);
        assertEquals("Sign and approve", server.process(1004).req(3).event);
        assertEquals("approved", server.process(1004).status);
        backToHub(detail);
    }
}
