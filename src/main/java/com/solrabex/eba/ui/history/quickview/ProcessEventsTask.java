/*
 * Builds the button row of one quick-view page from an events response and runs on the UI thread
 * because it changes views. It reads only the first returned process and replaces the panel
 * content with a display button that opens the detail screen. It then makes one button per event,
 * each with its own continue parameter, and shows, hides or relabels them from the owned status
 * and OwnRequestShowEvents. If any event finds the flow owned by another user, the owned alert is
 * shown once after the loop.
 */
package com.solrabex.eba.ui.history.quickview;

import android.view.View;
import android.widget.LinearLayout;

import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.OwnedStatusItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

class ProcessEventsTask implements Runnable {

    final ProcessDetailCallback detailCallback;
    final AllProcessItem allProcessItem;

    ProcessEventsTask(ProcessDetailCallback detailCallback, AllProcessItem allProcessItem) {
        this.detailCallback = detailCallback;
        this.allProcessItem = allProcessItem;
    }

    @Override
    public void run() {

        List<ProcessItem> processes = allProcessItem.Processes;

        // ProcessDetailCallback posts this task only when the list is non-empty, so index 0
        // exists.
        ProcessItem processItem = processes.get(0);

        if (processItem != null) {
            detailCallback.layout.removeAllViews();

            LinearLayout detailLayout = AppHelper.getInstance(detailCallback.activity).createButton(LanguageManager.getInstance().translate("1100391", "Display"));

            detailLayout.setOnClickListener(new OpenDetailClickListener(this, processItem));

            detailCallback.layout.addView(detailLayout);

            boolean backRequestIsVisible = false;

            for (EventItem eventItem : processItem.Events) {
                final ContinueProcessParameter parameter = new ContinueProcessParameter();
                parameter.ProcessId = processItem.ProcessId;
                parameter.RequestId = processItem.RequestId;
                parameter.EventId = eventItem.Id;
                // Each event gets a fresh parameter; -1 and an empty reason are what a continue
                // from this page sends.
                parameter.EventFormId = -1;
                parameter.ReasonText = "";

                FancyButton button = AppHelper.getInstance(detailCallback.activity).createButton(eventItem.Text);

                // Only fast-approve events are added to the panel; the others are still built and
                // adjusted below but never placed on screen.
                if (eventItem.FastApprove) {
                    detailCallback.layout.addView(button);
                    button.setOnClickListener(new FastApproveClickListener(this, eventItem, parameter, processItem));
                }

                // Without OwnRequestShowEvents: when nobody owns the flow only the event with Id 0
                // stays visible; when the current user owns it, the Id 0 event is relabelled; when
                // another user owns it, every button is hidden and the alert is flagged.
                if (processItem.OwnRequestShowEvents == false) {
                    if (processItem.OwnedStatus == OwnedStatusItem.NOT_OWNED && eventItem.Id != 0) { // current user is not owned
                        button.setVisibility(View.GONE); // only back request is visible
                    } else if (processItem.OwnedStatus == OwnedStatusItem.OWNED_BY_CURRENT && eventItem.Id == 0) { // current user is owned
                        // back request button is must be 'Back the request'
                        button.setText(LanguageManager.getInstance().translate("1701030", "Back the request"));
                    } else if (processItem.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) { // OwnedAnotherUser
                        button.setVisibility(View.GONE);
                        backRequestIsVisible = true;
                    }
                } else {
                    // With OwnRequestShowEvents the unowned case hides nothing; the other two
                    // cases match the branch above.
                    if (processItem.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) { // OwnedAnotherUser
                        button.setVisibility(View.GONE);
                        backRequestIsVisible = true;
                    } else if (processItem.OwnedStatus == OwnedStatusItem.OWNED_BY_CURRENT && eventItem.Id == 0) { // current user is owned
                        // back request button is must be 'Back the request'
                        button.setText(LanguageManager.getInstance().translate("1701030", "Back the request"));
                    }
                }
            }

            // Checked after the loop so the alert appears at most once per page, however many
            // events there are.
            if (backRequestIsVisible) {
                detailCallback.activity.showOwnedAlert(allProcessItem.OwnedById);
            }
        }
    }

}
