/*
 * Renders a process's attributes as name and value rows in a vertical container. The item normally
 * arrives as JSON in the arguments, so loadData renders it directly. Only when no item is present
 * does it ask ProcessApi2.getProcessEvent for it by process and request id, then render the first
 * process of the reply. Rendering rebuilds all rows, then switches off pull-to-refresh and sets
 * loaded, after which loadData does nothing.
 */
package com.solrabex.eba.ui.workflow.detail.tabs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.google.gson.Gson;

public class WorkflowPropertiesFragment extends BaseFragment {
    private ProcessItem processItem;
    private int requestId;
    private int processId;
    private LinearLayout container;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set true only at the end of renderAttributes.
     */
    public boolean loaded = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.processItem = (new Gson()).fromJson(arguments.getString("RequestItem"), ProcessItem.class);
            this.requestId = arguments.getInt("RequestId");
            this.processId = arguments.getInt("ProcessId");
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Saved state replaces the values taken from arguments, including the item, decoded from
        // the JSON that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.processItem = (new Gson()).fromJson(savedInstanceState.getString("RequestItem"), ProcessItem.class);
            this.requestId = savedInstanceState.getInt("RequestId");
            this.processId = savedInstanceState.getInt("ProcessId");
        }

        this.container = (LinearLayout) getView().findViewById(R.id.PnlAttributeContainer);
        this.refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.SwipeRefreshLayout);
    }

    @Override
    public void loadData() {
        if (!this.loaded) {
            // Posted to the calling thread's looper with a 100 ms delay, so fetching or rendering
            // runs after this call returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null item means neither arguments nor saved state supplied one, so it has
                    // to come from the server.
                    if (processItem == null)
                        fetchProperties();
                    else
                        renderAttributes();
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_detail_tab_flow_properties_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Also keeps a fetched item, so after recreation initViews restores it and loadData
        // renders without a request.
        savedInstanceState.putString("RequestItem", (new Gson()).toJson(this.processItem));
        savedInstanceState.putInt("RequestId", this.requestId);
        savedInstanceState.putInt("ProcessId", this.processId);
    }

    public static WorkflowPropertiesFragment newInstance(ProcessItem processItem, int requestId, int processId) {
        WorkflowPropertiesFragment fragment = new WorkflowPropertiesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("RequestItem", new Gson().toJson(processItem));
        arguments.putInt("RequestId", requestId);
        arguments.putInt("ProcessId", processId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public WorkflowPropertiesFragment() {
    }

    /**
     * Fetch properties
     */
    public void fetchProperties() {
        // refreshLayout must already be bound by initViews.
        this.refreshLayout.setRefreshing(true);
        ProcessApi2.getInstance(getActivity()).getProcessEvent(this.processId, this.requestId, new ProgressCallback<AllProcessItem>(getActivity()) {
            @Override
            public void onSuccess(AllProcessItem processes) {
                // Only the first process of the reply is used, and the reply is expected to hold
                // at least one. The field is set before the activity check, so it is kept even
                // when rendering is skipped.
                processItem = processes.Processes.get(0);
                Activity activity = WorkflowPropertiesFragment.this.getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WorkflowPropertiesFragment.this.renderAttributes();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Stops the spinner. renderAttributes also disables the layout once it completes.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Render items one by one on page
     */
    private void renderAttributes() {
        // Cleared first so that a second render replaces the rows rather than duplicating them.
        this.container.removeAllViews();
        for (AttributeItem attr : this.processItem.Attributes) {
            // Attributes named exactly ICON are left out of the list.
            if (attr.Name.equals("ICON"))
                continue;

            TextView lblAttrName = new TextView(this.getActivity());
            TextView lblAttrValue = new TextView(this.getActivity());

            int WIDTH_IN_DIPS = 100;
            final float scale = this.getActivity().getResources().getDisplayMetrics().density;
            // Converts 100 dp to pixels, rounded to nearest. At density 2.0 this gives
            // 100*2+0.5=200.5, cast to 200 px. At density 2.625 it gives 262.5+0.5=263 px.
            int width = (int) (WIDTH_IN_DIPS * scale + 0.5f);

            lblAttrName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            lblAttrName.setWidth(width);
            lblAttrName.setText(attr.Name);
            lblAttrName.setTextColor(Color.parseColor("#CF8D05"));
            // Long names wrap to at most two lines inside the fixed 100 dp column and end in an
            // ellipsis.
            lblAttrName.setMaxLines(2);
            lblAttrName.setEllipsize(TextUtils.TruncateAt.END);

            lblAttrValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            String value = attr.Value;
            // Only values flagged IsDate go through normalizeDate. Other values are shown as
            // received.
            if (attr.IsDate)
                value = AppHelper.getInstance(this.getActivity()).normalizeDate(value);

            lblAttrValue.setText(String.format(": %s ", value));
            lblAttrValue.setTextColor(Color.parseColor("#424251"));

            LinearLayout ln = new LinearLayout(this.getActivity());
            ln.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ln.setLayoutParams(rowParam);
            // setPadding takes pixels, so this 7 px row gap is not scaled by screen density.
            ln.setPadding(0, 0, 0, 7);

            ln.addView(lblAttrName);
            ln.addView(lblAttrValue);
            this.container.addView(ln);
        }

        // Pull-to-refresh is turned off after the first render, so the shown attributes are not
        // reloaded from this screen.
        this.refreshLayout.setEnabled(false);
        this.loaded = true;
    }
}
