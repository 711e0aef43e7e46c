/*
 * Click handler for a fast-approve event button that ProcessEventsTask adds to a page's event
 * panel. It passes the event, its prepared continue parameter, the process item and the panel held
 * by the task's ProcessDetailCallback to handleEventClick, which decides how the continue request
 * is sent.
 */
package com.solrabex.eba.ui.history.quickview;

import android.view.View;

import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;

class FastApproveClickListener implements View.OnClickListener {

    final ProcessEventsTask task;
    final EventItem event;
    final ContinueProcessParameter parameter;
    final ProcessItem item;

    FastApproveClickListener(ProcessEventsTask task, EventItem event, ContinueProcessParameter parameter, ProcessItem item) {

        this.task = task;
        this.event = event;
        this.parameter = parameter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        task.detailCallback.activity.handleEventClick(
                task.detailCallback.layout,
                event,
                parameter,
                item
        );
    }
}
