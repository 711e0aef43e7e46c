/*
 * Robolectric tests that start from the hub list and exercise a process's quick view, detail
 * screen, document page, flow tab and messages, checking both the screens and the test server's
 * records. Screens are started by hand from the intents their parent tried to launch. Results are
 * handed back with receiveResult so each parent's result handling runs, and the parent is paused
 * and resumed around a child as on a device. The static helpers at the end bundle the repeated
 * steps. These are the quick view fast approval, the message list lookup, page text collection and
 * the refused-send check. The helpers are shared with other tests through static access.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.ui.login.LoginQRCodeActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.detail.messages.detail.MessageDetailActivity;
import com.solrabex.eba.ui.workflow.detail.messages.newmessage.MessageNewActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;

import ebaserver.Data;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A process from the hub — quick view, detail, document page, flow tab, messages. */
public class ProcessJobsTest extends ProcessScreens {

    // ------------------------------------------------------------------ quick view

    @Test
    public void quickViewSwipeToTheNextItemAndFastApprove() {
        WorkflowManagementActivity hub = loadedHub("ayse");
        // rowOf finds the list position of request 1100 among the hub's loaded items, so the tap
        // does not depend on sort order.
        tap(hubList(hub), rowOf(hub.allTabFragment.items, 1100));
        // The quick view is started from the intent the hub tried to launch, since Robolectric
        // only records it.
        WorkflowQuickViewActivity quick = start(WorkflowQuickViewActivity.class, next(hub, WorkflowQuickViewActivity.class).intent);
        // The paging list is the RecyclerView held inside the UltimateRecyclerView wrapper.
        RecyclerView pages = ((UltimateRecyclerView) quick.findViewById(R.id.ListView)).mRecyclerView;
        waitUntil(() -> pageInView(pages) != null);
        assertTrue(pageTexts(pages).contains(": Half day 1"));
        // The quick view pages through neighbouring requests; one swipe left moves from "Half day
        // 1" to "Half day 2", which is request 1101.
        swipeLeft(pages);
        assertTrue(pageTexts(pages).contains(": Half day 2"));
        LinearLayout events = pageInView(pages).findViewById(R.id.PnlEvents);
        // Event buttons load after the page is shown, so the test waits for both of them before
        // reading the last text, which is "Approve".
        waitUntil(() -> events.getChildCount() == 2);
        assertEquals("Approve", pageTexts(pages).get(pageTexts(pages).size() - 1));
        // The second event button is the fast Approve; it still asks for confirmation with a
        // warning alert.
        events.getChildAt(1).performClick();
        confirm(alert(SweetAlertDialog.WARNING_TYPE));
        waitUntil(() -> server.process(1101).req(2).done != null);
        assertEquals("Approve", server.process(1101).req(2).event);

        // After an approval a question dialog offers where to go next.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Choosing next-approve keeps the quick view open.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNextApprove).performClick();
        confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
        assertFalse(quick.isFinishing());
        // The approved request 1101 leaves the hub's list while 1100 stays.
        assertEquals(-1, rowOf(hub.allTabFragment.items, 1101));
        assertTrue(rowOf(hub.allTabFragment.items, 1100) >= 0);
    }

    @Test
    public void quickViewRemembersTheChoiceToGoHome() {
        WorkflowManagementActivity hub = loadedHub("ayse");
        WorkflowQuickViewActivity quick = fastApprove(hub, 1103);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.ChkRememberMyChoice)).setChecked(true);
        ask.findViewById(R.id.buttonHome).performClick();
        confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
        assertTrue(quick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        // The stored choice for Home reads back as 0 from AuthRepository.
        assertEquals(0, AuthRepository.getInstance(quick).getMyChoice());

        // the remembered choice: no question, home after the success alert
        long asked = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
        WorkflowQuickViewActivity again = fastApprove(hub, 1104);
        confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
        assertEquals(asked, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ detail

    @Test
    public void detailMarksTheRequestSeenAndShowsTheMessageCount() {
        WorkflowDetailActivity detail = openDetail("ayse", 1001);
        // Opening the detail screen alone marks step 2 of the request as seen on the server.
        waitUntil(() -> server.process(1001).req(2).seen);
        TabLayout tabs = detail.findViewById(R.id.tabs);
        waitUntil(() -> !badge(tabs, 2).isEmpty());
        // Tab 2 gets a badge with the message count once the messages load; request 1001 has two.
        assertEquals("2", badge(tabs, 2));
    }

    // ------------------------------------------------------------------ document page

    @Test
    public void documentPageReadyShowsActionsAndTakesABarcodeAndSavesOnLeaving() {
        ActivityController<WorkflowDetailActivity> controller = documentController("ayse", 1102);
        WorkflowDetailActivity detail = controller.get();
        // The document page URL carries the process id, the step and a trailing key parameter.
        assertTrue(url().startsWith(serverUrl() + "pages/doc/1102/2/0?k="));
        MenuItem actions = detail.getToolbar().getMenu().findItem(R.id.actions);
        // The Actions menu item stays hidden until the page reports it is ready.
        assertFalse(actions.isVisible());
        page("ebaFormIsReady");
        assertTrue(actions.isVisible());

        page("openBarcodeReader");
        ShadowActivity.IntentForResult scan = next(detail, LoginQRCodeActivity.class);
        // The scan result intent is built with the scanner library's own CaptureManager, the same
        // shape of intent the scanner screen would return.
        Intent read = CaptureManager.resultIntent(new BarcodeResult(new Result("INV-2231", null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, read);
        waitUntil(() -> true);
        // The scanned text is passed into the page's _getBarcodeValue call with its quotes
        // escaped.
        assertEquals("javascript:window._getBarcodeValue(\"INV-2231\")", url());

        // The page view is taken before the screen is destroyed so its last loaded URL can be read
        // afterwards.
        WebView page = EbaApplication.mainWebView;
        controller.pause().stop().destroy();
        // Leaving the screen asks the page to save the document.
        assertEquals("javascript:saveDocumentForMobile(0)", shadowOf(page).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ flow tab

    @Test
    public void flowTabShowsPropertiesHistoryAndGraph() {
        View flow = openTab(openDetail("ayse", 1107), 1);
        TabLayout inner = flow.findViewById(R.id.tabs);
        assertEquals(3, inner.getTabCount());
        LinearLayout properties = flow.findViewById(R.id.PnlAttributeContainer);
        // Property rows load asynchronously; request 1107 has three, each a row holding a label
        // and a value view.
        waitUntil(() -> properties.getChildCount() == 3);
        assertEquals("Leave type", ((TextView) ((LinearLayout) properties.getChildAt(0)).getChildAt(0)).getText().toString());
        // Values are shown with a leading ": " and, for this property, a trailing space.
        assertEquals(": Half day 8 ", ((TextView) ((LinearLayout) properties.getChildAt(0)).getChildAt(1)).getText().toString());

        inner.getTabAt(1).select();
        RecyclerView history = ((UltimateRecyclerView) flow.findViewById(R.id.ListViewWorkflowDetailHistory)).mRecyclerView;
        // The history tab lists two steps: first the sender's "Send", then the current user's step
        // still "Waiting".
        waitUntil(() -> history.getChildCount() == 2);
        assertEquals(": Mehmet Kaya", text(history.getChildAt(0), R.id.TxtUser));
        assertEquals(": Send", text(history.getChildAt(0), R.id.TxtEvent));
        assertEquals(": Ayşe Yılmaz", text(history.getChildAt(1), R.id.TxtUser));
        assertEquals(": Waiting", text(history.getChildAt(1), R.id.TxtEvent));

        inner.getTabAt(2).select();
        WebView graph = flow.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(graph).getLastLoadDataWithBaseURL() != null);
        // The graph tab loads its image as an inline base64 JPEG through loadDataWithBaseURL, not
        // by URL.
        assertTrue(shadowOf(graph).getLastLoadDataWithBaseURL().data.startsWith("<img src=\"data:image/jpeg;base64,/9j/"));
    }

    // ------------------------------------------------------------------ messages

    @Test
    public void readAMessageAndReplyWithAPickedCc() {
        ActivityController<WorkflowDetailActivity> controller = detailController("can", 1010);
        WorkflowDetailActivity detail = controller.get();
        RecyclerView list = messageList(openTab(detail, 2));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Expense approval", text(list.getChildAt(0), R.id.TxtSubject));
        // Message 6 is still unread by "can" before it is opened.
        assertFalse(server.message(6).readBy.contains("can"));

        tap(list, 0);
        ShadowActivity.IntentForResult open = next(detail, MessageDetailActivity.class);
        // The detail screen is paused before the child starts, as happens when one activity covers
        // another.
        controller.pause();
        MessageDetailActivity message = start(MessageDetailActivity.class, open.intent);
        assertEquals("Please approve before Friday.", text(message.getWindow().getDecorView(), R.id.TxtMessage));
        // Opening the message marks it read on the server for the current user.
        waitUntil(() -> server.message(6).readBy.contains("can"));

        shadowOf(message).clickMenuItem(R.id.reply);
        ShadowActivity.IntentForResult write = next(message, MessageNewActivity.class);
        MessageNewActivity reply = start(MessageNewActivity.class, write.intent);
        pickUsers(reply, R.id.ButtonAddCcUser, "Ayşe Yılmaz");
        ((EditText) reply.findViewById(R.id.TxtMessage)).setText("Approved today.");
        shadowOf(reply).clickMenuItem(R.id.send);
        confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
        Data.Msg sent = storedMessage("Approved today.");
        // The reply goes to the original sender, carries the picked cc user, and points to message
        // 6 and process 1010.
        assertEquals(List.of("mehmet"), sent.to);
        assertEquals(List.of("ayse"), sent.cc);
        assertEquals(6, sent.parent);
        assertEquals(1010, sent.process);

        // Results travel back up the chain: the reply's result ends the message screen, whose
        // result then reaches the detail screen.
        shadowOf(message).receiveResult(write.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertTrue(message.isFinishing());
        shadowOf(detail).receiveResult(open.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        controller.resume();
        // After the detail screen resumes, the message list reloads and shows the reply as a
        // second row.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Approved today.", text(list.getChildAt(1), R.id.TxtMessage));
    }

    @Test
    public void newMessageNeedsSubjectTextAndRecipientThenIsListed() {
        ActivityController<WorkflowDetailActivity> controller = detailController("ayse", 1108);
        WorkflowDetailActivity detail = controller.get();
        View tab = openTab(detail, 2);
        RecyclerView list = messageList(tab);
        click(detail, R.id.ButtonNewMessage);
        ShadowActivity.IntentForResult write = next(detail, MessageNewActivity.class);
        controller.pause();
        MessageNewActivity compose = start(MessageNewActivity.class, write.intent);
        EditText subject = compose.findViewById(R.id.TxtSubject);
        // The subject is prefilled with the process name.
        assertEquals("Leave Request", subject.getText().toString());

        subject.setText("");
        // Each required field is checked in turn, subject, then message text, then recipient, each
        // with its own warning key and fallback.
        assertSendRefused(compose, "1100378", "konu_alani_zorunludur");
        subject.setText("Half day 9");
        assertSendRefused(compose, "1100379", "mesaj_alani_zorunludur");
        ((EditText) compose.findViewById(R.id.TxtMessage)).setText("Please take the morning off.");
        assertSendRefused(compose, "1100380", "alici_alani_zorunludur");

        pickUsers(compose, R.id.ButtonAddToUser, "Mehmet Kaya");
        shadowOf(compose).clickMenuItem(R.id.send);
        confirm(alert(SweetAlertDialog.SUCCESS_TYPE));
        Data.Msg sent = storedMessage("Please take the morning off.");
        assertEquals("Half day 9", sent.subject);
        assertEquals(List.of("mehmet"), sent.to);
        assertEquals(1108, sent.process);

        // Handing the compose screen's result back and resuming the detail screen reloads the list
        // with the new message.
        shadowOf(detail).receiveResult(write.intent, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        controller.resume();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Half day 9", text(list.getChildAt(0), R.id.TxtSubject));
    }

    // ------------------------------------------------------------------ helpers

    static List<String> pageTexts(RecyclerView pages) {
        // Gathers the texts of the page now in view into a list in the order collect finds them.
        List<String> texts = new java.util.ArrayList<>();
        collect(pageInView(pages), texts);
        return texts;
    }

    /** From the hub: tap the request's row, tap its fast Approve and confirm. */
    static WorkflowQuickViewActivity fastApprove(WorkflowManagementActivity hub, int pid) {
        // The row is found by process id, so the helper works wherever the request sits in the
        // hub's list.
        tap(hubList(hub), rowOf(hub.allTabFragment.items, pid));
        WorkflowQuickViewActivity quick = start(WorkflowQuickViewActivity.class, next(hub, WorkflowQuickViewActivity.class).intent);
        RecyclerView pages = ((UltimateRecyclerView) quick.findViewById(R.id.ListView)).mRecyclerView;
        // Waits for the page in view and for both of its event buttons, because they load after
        // the page appears.
        waitUntil(() -> pageInView(pages) != null && ((LinearLayout) pageInView(pages).findViewById(R.id.PnlEvents)).getChildCount() == 2);
        ((LinearLayout) pageInView(pages).findViewById(R.id.PnlEvents)).getChildAt(1).performClick();
        confirm(alert(SweetAlertDialog.WARNING_TYPE));
        // Returns only after the server has recorded step 2 as done, so callers can read the
        // question or result that follows.
        waitUntil(() -> server.process(pid).req(2).done != null);
        return quick;
    }

    static RecyclerView messageList(View tab) {
        // The messages tab's list is the RecyclerView inside its UltimateRecyclerView wrapper.
        return ((UltimateRecyclerView) tab.findViewById(R.id.ListViewWorkflowDetailMessages)).mRecyclerView;
    }

    static void assertSendRefused(MessageNewActivity compose, String key, String fallback) {
        // A refused send shows a translated warning, and once it is confirmed the compose screen
        // is still open with its entries.
        shadowOf(compose).clickMenuItem(R.id.send);
        SweetAlertDialog warning = alert(SweetAlertDialog.WARNING_TYPE);
        assertEquals(LanguageManager.getInstance().translate(key, fallback), warning.getContentText());
        confirm(warning);
        assertFalse(compose.isFinishing());
    }
}
