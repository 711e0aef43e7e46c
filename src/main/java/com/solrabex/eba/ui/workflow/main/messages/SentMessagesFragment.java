/*
 * Lists the project groups that ProcessApi.loadMessagesByProjects returns for type 1 in a
 * pull-to-refresh view, each row colored and showing a caption and a count. fetchProjects updates
 * the host activity's tab counts, extracts the rows, appends them through showProjects on the UI
 * thread and then runs an optional callback. The loaded flag links loadData, showProjects and
 * resetList, and it chooses between scheduling the first fetch and restoring the parent's sent-tab
 * search query. A row tap opens MessagesListActivity with request code STATE_7, and a RESULT_OK
 * reply clears and refetches after 250 ms.
 */
package com.solrabex.eba.ui.workflow.main.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.workflow.main.MessagesListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.main.all.WorkflowMessageTabsFragment;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SentMessagesFragment extends BaseFragment {

    private UltimateRecyclerView workflowList;
    private SentProjectAdapter adapter;

    /**
     * True from the moment a first fetch is scheduled; resetList clears it so loadData() will
     * fetch again.
     */
    public boolean loaded = false;

    /**
     * Appends first and then tests the adapter's total count, so an empty batch shows the empty
     * view only when no rows from earlier fetches remain.
     */
    private void showProjects(List<ProcessByProjects> activeFavories) {
        adapter.insert(activeFavories);
        if (adapter.getItemCount()==0) {
            workflowList.showEmptyView();
        }
        else {
            workflowList.hideEmptyView();
        }

        loaded = true;
    }

    public static SentMessagesFragment newInstance() {
        return new SentMessagesFragment();
    }

    @Override
    public void loadData() {
        // Flagging before the 100 ms wait keeps a repeated call during the wait from queuing a
        // second fetch.
        if (!loaded) {
            loaded = true;
            // The Handler uses the calling thread's Looper, so this must be called from a thread
            // that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchProjects(null);
                                    }
                                }, 100
            );
        }
        else {
            // Already loaded: re-apply the parent's pending search query if this tab is the selected one
            WorkflowMessageTabsFragment workflowMessageTabsFragment = (WorkflowMessageTabsFragment) getParentFragment();
            // The class test passes for any SentMessagesFragment on the selected page, and the
            // query read is taskSentQuery, not the coming tab's taskQuery.
            if (workflowMessageTabsFragment != null && workflowMessageTabsFragment.pagerAdapter.getFragment(workflowMessageTabsFragment.selectedTab) instanceof SentMessagesFragment && !TextUtils.isEmpty(workflowMessageTabsFragment.taskSentQuery)) {
                // SentRefreshRunnable in turn posts to the search view, where SentRefreshTask
                // expands the search item and sets the query without submitting it.
                getActivity().runOnUiThread(new SentRefreshRunnable(this, workflowMessageTabsFragment));
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        workflowList = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementMessagesSent);
        workflowList.setHasFixedSize(false);

        workflowList.setLayoutManager(new LinearLayoutManager(getActivity()));
        workflowList.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(workflowList.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override public void onItemClick(RecyclerView parent, View clickedView, int position) {
                        // Position is converted to a visible-row index, skipping a custom header
                        // when one exists.
                        ProcessByProjects currProject = adapter.getProject(position);
                        Intent newIntent = new Intent(getActivity(), MessagesListActivity.class);
                        newIntent.putExtra("ProjectCaption", currProject.Caption);
                        newIntent.putExtra("ProjectName", currProject.Name);
                        newIntent.putExtra("ProjectCount", currProject.Count);
                        // 1 here, the same value passed to loadMessagesByProjects; the coming tab
                        // sends 0.
                        newIntent.putExtra("WorkflowMessageType", 1);

                        EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());
            // STATE_7 is what onActivityResult checks before scheduling a reload.
            new ActivityLauncher(getActivity(), newIntent, false, true, AppConstants.STATE_7, SentMessagesFragment.this).execute();
                    }

                    @Override public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

                    }
                }));

        // After 100 ms the rows and loaded flag are reset and a fresh fetch begins.
        workflowList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetList();

                                            fetchProjects(new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
                                                @Override
                                                public void onFinish() {

                                                    // Called by fetchProjects only after a successful
                                                    // fetch has inserted rows, so the jump to the top
                                                    // happens once the new data is present.
                                                    workflowList.mRecyclerView.scrollToPosition(0);
                                                }

                                                @Override
                                                public void onSuccess(List<ProcessByProjects> object) {

                                                }
                                            });
                                        }
                                    }, 100
                );
            }
        });
        adapter = new SentProjectAdapter(new ArrayList<ProcessByProjects>());
        workflowList.setAdapter(adapter);
        // Keeps the empty view hidden until a fetch has answered.
        workflowList.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {}

    public void fetchProjects(final ProgressCallback<List<ProcessByProjects>> callback) {
        final WorkflowManagementActivity workflowManagementActivity = (WorkflowManagementActivity) getActivity();

        // The host must be a WorkflowManagementActivity for the cast; with no activity attached,
        // the method returns before showing the spinner.
        if (workflowManagementActivity == null) {
            return;
        }

        workflowManagementActivity.loadTabCounts();

        workflowList.setRefreshing(true);

        // Type 1 here matches the WorkflowMessageType extra sent when a row is tapped.
        ProcessApi.getInstance(getActivity()).loadMessagesByProjects(1, new ProgressCallback<AllProcessesByProject>(getActivity()) {
            @Override
            public void onFinish() {
                // Uses the activity captured when the request started rather than re-reading
                // getActivity(), so these steps run even if the fragment has since been detached.
                workflowManagementActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        workflowList.setRefreshing(false);
                    }});
            }

            @Override
            public void onSuccess(AllProcessesByProject object) {
                // Extraction happens on the callback's thread; only the view work is moved to the
                // UI thread.
                final List<ProcessByProjects> items = ProcessApi.getInstance(workflowManagementActivity).extractProcesses(object);
                workflowManagementActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The rows are in place before the callback's onSuccess and onFinish run,
                        // and both are reached only on this success path.
                        showProjects(items);
                        if (callback!=null) {
                            callback.onSuccess(items);
                            callback.onFinish();
                        }
                    }});
            }
        });
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.STATE_7 && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK for the STATE_7 launch triggers a cleared reload; any other reply
            // keeps the list.
            reloadDelayed(true);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_message_list_fragment_tab_sent, container, false);
    }

    public void showAllItems(MenuItem searchMenuItem) {
        adapter.restoreItems();
    }

    /**
     * Queries shorter than two non-space characters show every row.
     */
    public void filterProjects(String query) {
        adapter.filterByCaption(query);
    }

    /**
     * Unlike loadData(), this skips the loaded check: after 250 ms it optionally resets and always
     * fetches, with a callback that does nothing.
     */
    public void reloadDelayed(final boolean clear) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clear)
                    resetList();

                fetchProjects(new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(List<ProcessByProjects> object) {

                    }
                });
            }
        }, 250);
    }

    public void resetList() {
        // A cleared flag lets the next loadData() fetch instead of restoring the search query.
        loaded = false;
        adapter.clearItems();
    }

    /**
     * allItems is the constructor's list and the filter source; visibleItems is what is shown.
     * They begin as one list; insert and clear point visibleItems back at allItems before
     * changing it, so both always reach allItems.
     */
    public class SentProjectAdapter extends UltimateViewAdapter<SentProjectAdapter.SentProjectViewHolder> {

        private List<ProcessByProjects> visibleItems;
        private final List<ProcessByProjects> allItems;

        public SentProjectAdapter(List<ProcessByProjects> activeFavories) {
            visibleItems = activeFavories;
            allItems = activeFavories;
        }

        /**
         * Any active filter is dropped here, and the shared list is the one cleared.
         */
        public void clearItems() {
            visibleItems = allItems;
            clearInternal(visibleItems);
        }

        public void restoreItems() {
            // A fresh copy, so later filtering never edits allItems; the fields now hold different
            // lists until insert or clear joins them again.
            visibleItems = new ArrayList<>();
            visibleItems.addAll(allItems);
            notifyDataSetChanged();
        }

        /**
         * Example: with a header and five rows, position 3 gives index 2; an index at or past
         * visibleItems.size() returns null.
         */
        public ProcessByProjects getProject(int position) {
            int deliveredPos = position;
            if (customHeaderView != null)
                deliveredPos--;
            if (deliveredPos < visibleItems.size()) {
                return visibleItems.get(deliveredPos);
            }
            return null;
        }

        @Override public SentProjectViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override public SentProjectViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override public void onBindViewHolder(final SentProjectViewHolder holder, int position) {
            // With a header and three rows, positions 1 to 3 bind and the header's 0 is skipped;
            // without a header, positions 0 to 2 bind.
            if (position < getItemCount() && (customHeaderView != null ? position <= visibleItems.size() : position < visibleItems.size()) && (customHeaderView == null || position > 0)) {
                ProcessByProjects currProject = getProject(position);
                // Color 3366cc is drawn as #3366cc, and an empty value or "0" uses the fixed
                // orange; Color.parseColor throws IllegalArgumentException on any string it cannot
                // parse.
                if (!TextUtils.isEmpty(currProject.Color) && !currProject.Color.equals("0"))
                    holder.root.setBackgroundColor(Color.parseColor(String.format("#%s", currProject.Color)));
                else
                    holder.root.setBackgroundColor(Color.parseColor("#f69f13"));
                holder.captionView.setText(currProject.Caption);
                holder.countView.setText(String.valueOf(currProject.Count));
            }
        }

        @Override public SentProjectViewHolder onCreateViewHolder(ViewGroup parent) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
            SentProjectViewHolder vh = new SentProjectViewHolder(rootView, true);
            return vh;
        }

        @Override public long generateHeaderId(int position) {
            return 0;
        }

        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override public int getAdapterItemCount() {
            return visibleItems.size();
        }

        public void filterByCaption(String query) {
            // Example: "a " trims to length 1 and restores all rows; "ab" filters. adapter is this
            // same instance.
            if (TextUtils.getTrimmedLength(query) < 2) {
                adapter.restoreItems();
                return;
            }

            visibleItems = new ArrayList<>();
            // Matching always runs over the full list as a case-insensitive substring test,
            // lowercasing with the default locale.
            for (ProcessByProjects project : allItems) {
                if (project.Caption.toLowerCase().contains(query.toLowerCase())) {
                    visibleItems.add(project);
                }
            }

            notifyDataSetChanged();
        }

        public void insert(List<ProcessByProjects> items) {
            // After an insert the full list is on screen again, even if a query had narrowed it.
            visibleItems = allItems;
            insertInternal(items, visibleItems);
        }

        public class SentProjectViewHolder extends UltimateRecyclerviewViewHolder {
            public View root;
            public TextView captionView;
            public TextView countView;
            public SentProjectViewHolder(View itemView, boolean normal) {
                super(itemView);

                // Passing false would leave all three view fields null.
                if (normal) {
                    root=itemView;
                    captionView=(TextView) itemView.findViewById(R.id.TxtCaption);
                    countView=(TextView) itemView.findViewById(R.id.TxtCount);
                }
            }
        }
    }
}
