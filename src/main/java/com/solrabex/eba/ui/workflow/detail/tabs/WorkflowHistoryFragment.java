/*
 * Shows a process's history as a pull-to-refresh list. loadData starts fetchHistory after a 100 ms
 * delay unless a load has already been shown. The API reply is turned into ProcessHistoryItem rows
 * by ProcessApi2.toHistoryList and handed to the UI thread, where showHistory inserts them into
 * the adapter and toggles the empty view. A pull clears the list and the loaded flag before
 * fetching again. The items list is built into the adapter and cleared through it, so it is the
 * single store of what is shown.
 */
package com.solrabex.eba.ui.workflow.detail.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesHistoryItem;
import com.solrabex.eba.restApi.models.ProcessHistoryItem;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkflowHistoryFragment extends BaseFragment {
    /**
     * Backing list handed to the adapter in initViews. The adapter fills and clears this same
     * list.
     */
    private final List<ProcessHistoryItem> items = new ArrayList<>();
    private UltimateRecyclerView recyclerView;
    private int processId;
    private HistoryAdapter adapter;
    /**
     * True only after a reply has been shown. loadData skips fetching while it is set, and
     * clearHistory resets it.
     */
    public boolean loaded = false;

    /**
     * Runs on the UI thread. The empty-view check uses the adapter's count after insertion. A
     * reply with no rows into an empty list shows the empty view, while a reply with no rows after
     * earlier rows leaves those rows showing.
     */
    private void showHistory(List<ProcessHistoryItem> historyItems) {
        this.adapter.insert(historyItems);
        if (this.adapter.getItemCount() == 0)
            this.recyclerView.showEmptyView();
        else
            this.recyclerView.hideEmptyView();
        loaded = true;
    }

    public static WorkflowHistoryFragment newInstance(int processId) {
        WorkflowHistoryFragment fragment = new WorkflowHistoryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("ProcessId", processId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public WorkflowHistoryFragment() {
    }

    public void fetchHistory() {
        // recyclerView must already be bound by initViews. The spinner turns on here and off in
        // onFinish.
        this.recyclerView.setRefreshing(true);
        ProcessApi2.getInstance(getActivity()).getProcessHistory(processId, new ProgressCallback<AllProcessesHistoryItem>(getActivity()) {
            @Override
            public void onSuccess(AllProcessesHistoryItem processes) {
                Activity activity = WorkflowHistoryFragment.this.getActivity();
                // A reply that arrives after the fragment has left its activity is dropped, since
                // there is no activity to post to or to build ProcessApi2 from.
                if (activity == null)
                    return;
                final List<ProcessHistoryItem> historyItems = ProcessApi2.getInstance(WorkflowHistoryFragment.this.getActivity()).toHistoryList(processes);
                // Adapter and view changes are posted so they happen on the UI thread, whatever
                // thread the callback runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WorkflowHistoryFragment.this.showHistory(historyItems);
                    }
                });
            }

            @Override
            public void onFinish() {
                Activity activity = WorkflowHistoryFragment.this.getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * With clearFirst false the old rows are kept and the fetched rows are inserted alongside
     * them.
     */
    public void refresh(boolean clearFirst) {
        if (clearFirst)
            this.clearHistory();
        this.fetchHistory();
    }

    /****************** Custom ********************/
    /**************** Adapter ****************/

    class HistoryAdapter extends easyRegularAdapter<ProcessHistoryItem, HistoryAdapter.HistoryViewHolder> {
        public HistoryAdapter(List<ProcessHistoryItem> list) {
            super(list);
        }

        @Override
        protected HistoryViewHolder newViewHolder(View view) {
            return new HistoryViewHolder(view, true);
        }

        @Override
        protected void withBindHolder(HistoryViewHolder holder, ProcessHistoryItem data, int position) {
            // Every field is shown after a ": " prefix. Only the two dates are checked: an empty
            // or null date shows "-", and any other value goes through normalizeDate.
            holder.userText.setText(String.format(": %s", data.approverDescriptionField));
            holder.descriptionText.setText(String.format(": %s", data.descriptionField));
            holder.requestDateText.setText(String.format(": %s", !TextUtils.isEmpty(data.requestDateField) ? AppHelper.getInstance(getActivity()).normalizeDate(data.requestDateField) : "-"));
            holder.responseDateText.setText(String.format(": %s", !TextUtils.isEmpty(data.responseDateField) ? AppHelper.getInstance(getActivity()).normalizeDate(data.responseDateField) : "-"));
            holder.reasonText.setText(String.format(": %s", data.reasonField));
            holder.eventText.setText(String.format(": %s", data.textField));
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_detail_tab_flow_history_fragment_list_item;
        }

        public class HistoryViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView userText;
            public TextView descriptionText;
            public TextView requestDateText;
            public TextView responseDateText;
            public TextView reasonText;
            public TextView eventText;


            /**
             * With loadViews false the six text fields stay null. newViewHolder always passes
             * true.
             */
            public HistoryViewHolder(View view, boolean loadViews) {
                super(view);

                if (loadViews) {
                    this.userText = (TextView) view.findViewById(R.id.TxtUser);
                    this.descriptionText = (TextView) view.findViewById(R.id.TxtDescription);
                    this.requestDateText = (TextView) view.findViewById(R.id.TxtRequestDate);
                    this.responseDateText = (TextView) view.findViewById(R.id.TxtResponseDate);
                    this.reasonText = (TextView) view.findViewById(R.id.TxtReason);
                    this.eventText = (TextView) view.findViewById(R.id.TxtEvent);
                }
            }
        }
    }

    /****************** Begin Life Cycle ********************/

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments != null)
            this.processId = arguments.getInt("ProcessId");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A saved process id overrides the one read from arguments in initData.
        if (savedInstanceState != null) {
            this.processId = savedInstanceState.getInt("ProcessId");
        }

        this.recyclerView = (UltimateRecyclerView) this.getView().findViewById(R.id.ListViewWorkflowDetailHistory);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new HistoryAdapter(items);
        this.recyclerView.setAdapter(this.adapter);
        // Kept hidden until showHistory decides from the real item count.
        this.recyclerView.hideEmptyView();
        this.recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(this.recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
            }
        }));
        this.recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull triggers a full reload. After 100 ms, refresh(true) empties the list and
                // resets loaded before fetching.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WorkflowHistoryFragment.this.refresh(true);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void loadData() {
        // Once loaded, later calls do nothing. Only after clearHistory resets the flag does this
        // fetch again.
        if (!this.loaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WorkflowHistoryFragment.this.fetchHistory();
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
        return inflater.inflate(R.layout.workflow_detail_tab_flow_history_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the process id is saved. Rows are fetched again after recreation rather than
        // restored.
        savedInstanceState.putInt("ProcessId", this.processId);
    }

    /****************** End Life Cycle ********************/

    public void clearHistory() {
        // Resetting loaded lets the next loadData fetch again. The adapter's clearInternal is
        // applied to the shared items list.
        this.loaded = false;
        this.adapter.clearInternal(this.items);
    }
}
