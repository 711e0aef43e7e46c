/*
 * Shows the project groups that ProcessApi.loadMessagesByProjects returns for type 0 as a
 * pull-to-refresh list, each row with a colored background, a caption and a count. Every fetch
 * goes through fetchProjects, which refreshes the host activity's tab counts, then appends the
 * extracted rows via showProjects on the UI thread and only after that runs an optional callback.
 * The loaded flag is shared by loadData, showProjects and resetList, and it decides between
 * scheduling a first fetch and re-applying the parent tab fragment's search query. Tapping a row
 * opens MessagesListActivity with request code STATE_7, and a RESULT_OK reply clears and reloads
 * the list after a short delay.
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

public class ComingMessagesFragment extends BaseFragment {

    private UltimateRecyclerView workflowList;
    private ComingProjectAdapter adapter;

    /**
     * Set to true as soon as a first fetch is scheduled, and again by showProjects; resetList sets
     * it back to false so the next loadData() fetches again.
     */
    public boolean loaded = false;

    /**
     * Reached through reloadDelayed. With clear set, resetList empties the adapter first;
     * otherwise the fetched rows are appended after the ones already shown. The callback here does
     * nothing, so results reach the screen only through showProjects.
     */
    private void loadData(boolean clear) {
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

    /**
     * Decides on the fetched batch alone: an empty batch shows the empty view and leaves any rows
     * already in the adapter in place, while a non-empty batch is appended rather than
     * substituted.
     */
    private void showProjects(List<ProcessByProjects> activeFavories) {
        if (activeFavories.size()==0) {
            workflowList.showEmptyView();
        }
        else {
            adapter.insert(activeFavories);
            workflowList.hideEmptyView();
        }

        loaded = true;
    }

    public static ComingMessagesFragment newInstance() {
        return new ComingMessagesFragment();
    }

    @Override
    public void loadData() {
        // Setting loaded before the 100 ms wait means a second call made during the wait takes the
        // else branch instead of scheduling a second fetch.
        if (!loaded) {
            loaded = true;
            // A no-argument Handler binds to the calling thread's Looper, so this has to be called
            // on a thread that has one, normally the main thread.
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
            // The check is by class, so it passes whenever the parent's selected page is any
            // ComingMessagesFragment, and it reads taskQuery, while SentMessagesFragment reads
            // taskSentQuery.
            if (workflowMessageTabsFragment != null && workflowMessageTabsFragment.pagerAdapter.getFragment(workflowMessageTabsFragment.selectedTab) instanceof ComingMessagesFragment && !TextUtils.isEmpty(workflowMessageTabsFragment.taskQuery)) {
                // The restore is deferred twice: onto the UI thread here, then by
                // ComingRefreshRunnable onto the search view's queue, where ComingRefreshTask
                // expands the search item and sets the query without submitting it.
                getActivity().runOnUiThread(new ComingRefreshRunnable(this, workflowMessageTabsFragment));
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        workflowList = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        workflowList.setHasFixedSize(false);

        workflowList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener reads the adapter field at click time, so it works even though the adapter
        // is only assigned further down in this method.
        workflowList.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(workflowList.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override public void onItemClick(RecyclerView parent, View clickedView, int position) {
                        // getProject maps the raw list position to an index in the visible rows,
                        // stepping past a custom header if one is set.
                        ProcessByProjects currProject = adapter.getProject(position);
                        Intent newIntent = new Intent(getActivity(), MessagesListActivity.class);
                        newIntent.putExtra("ProjectCaption", currProject.Caption);
                        newIntent.putExtra("ProjectName", currProject.Name);
                        newIntent.putExtra("ProjectCount", currProject.Count);
                        // The type is 0 here and 1 in SentMessagesFragment, the same value each
                        // passes to loadMessagesByProjects.
                        newIntent.putExtra("WorkflowMessageType", 0);

                        EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());
                        // STATE_7 is the request code that onActivityResult below checks before
                        // reloading.
                        new ActivityLauncher(getActivity(), newIntent, false, true, AppConstants.STATE_7, ComingMessagesFragment.this).execute();
                    }

                    @Override public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

                    }
                }));

        // A pull waits 100 ms, then resetList clears the rows and the loaded flag, and a new fetch
        // starts.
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

                                                    // Runs only after the new rows are inserted, because
                                                    // fetchProjects calls the callback right after
                                                    // showProjects and only on success; a failed request
                                                    // leaves the scroll position as it was.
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
        adapter = new ComingProjectAdapter(new ArrayList<ProcessByProjects>());
        workflowList.setAdapter(adapter);

        // Keeps the empty view hidden until a fetch has answered, so the empty placeholder never
        // shows before any data was asked for.
        workflowList.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {}

    public void fetchProjects(final ProgressCallback<List<ProcessByProjects>> callback) {
        WorkflowManagementActivity workflowManagementActivity = (WorkflowManagementActivity) getActivity();
        // The cast requires the host to be a WorkflowManagementActivity; once the fragment is
        // detached, getActivity() is null and nothing is fetched, not even the spinner is shown.
        if (workflowManagementActivity == null) {
            return;
        }

        workflowManagementActivity.loadTabCounts();

        workflowList.setRefreshing(true);

        // The first argument is 0 here, matching the WorkflowMessageType extra sent on row taps.
        ProcessApi.getInstance(getActivity()).loadMessagesByProjects(0, new ProgressCallback<AllProcessesByProject>(getActivity()) {
            @Override
            public void onFinish() {
                // getActivity() is read again because the fragment may have been detached while
                // the request ran, in which case the spinner is left untouched.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise, so the view is only changed on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        workflowList.setRefreshing(false);
                    }});
            }

            @Override
            public void onSuccess(AllProcessesByProject object) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                final List<ProcessByProjects> items = ProcessApi.getInstance(activity).extractProcesses(object);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Rows are shown before the callback runs, so a caller such as the refresh
                        // listener sees the list already filled; the callback's onFinish is called
                        // here on success only, never from the request's own onFinish.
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

        // Only a RESULT_OK reply to the STATE_7 launch clears and reloads; a cancel or any other
        // code keeps the current rows.
        if (requestCode == AppConstants.STATE_7 && resultCode == Activity.RESULT_OK) {
            reloadDelayed(true);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_message_list_fragment_tab_coming, container, false);
    }

    @Override public void onResume() {
        super.onResume();
    }

    public void showAllItems(MenuItem searchMenuItem) {
        adapter.restoreItems();
    }

    /**
     * Queries with fewer than two non-space characters show every row instead of filtering.
     */
    public void filterProjects(String query) {
        adapter.filterByCaption(query);
    }

    /**
     * The 250 ms delay is posted on a Handler of the calling thread, and clear is passed on to
     * loadData unchanged.
     */
    public void reloadDelayed(final boolean clear) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(clear);
            }
        }, 250);
    }

    /**
     * Clearing loaded makes the next loadData() schedule a fetch instead of restoring the search
     * query.
     */
    public void resetList() {
        loaded = false;
        adapter.clearItems();
    }

    /**
     * allItems is the list given to the constructor and the source for filtering; visibleItems is
     * what is shown. Both start as the same list, and insert and clear also update allItems after
     * restoreItems or filterByCaption points visibleItems at a new list.
     */
    public class ComingProjectAdapter extends UltimateViewAdapter<ComingProjectAdapter.ComingProjectViewHolder> {

        private List<ProcessByProjects> visibleItems;
        private final List<ProcessByProjects> allItems;

        public ComingProjectAdapter(List<ProcessByProjects> activeFavories) {
            visibleItems = activeFavories;
            allItems = activeFavories;
        }

        /**
         * visibleItems keeps pointing at its current list, so a filtered view stays a separate
         * list that is now empty.
         */
        public void clearItems() {
            if (visibleItems != allItems)
                allItems.clear();
            clearInternal(visibleItems);
        }

        /**
         * A copy is made, so later filtering never edits allItems; from here on the two fields
         * hold different lists.
         */
        public void restoreItems() {
            visibleItems = new ArrayList<>();
            visibleItems.addAll(allItems);
            notifyDataSetChanged();
        }

        /**
         * Example: with a custom header and five rows, position 3 gives index 2 and returns that
         * row; an index at or past visibleItems.size() returns null.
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

        @Override public ComingProjectViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override public ComingProjectViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override public void onBindViewHolder(final ComingProjectViewHolder holder, int position) {
            // Binds only positions that map to a real row. With a header and three rows, positions
            // 1 to 3 bind and 0 is skipped; without a header, positions 0 to 2 bind.
            if (position < getItemCount() && (customHeaderView != null ? position <= visibleItems.size() : position < visibleItems.size()) && (customHeaderView == null || position > 0)) {
                ProcessByProjects currProject = getProject(position);
                // A stored color such as 3366cc becomes #3366cc; an empty value or "0" uses the
                // fixed orange. Color.parseColor throws IllegalArgumentException on any other
                // string it cannot parse.
                if (!TextUtils.isEmpty(currProject.Color) && !currProject.Color.equals("0"))
                    holder.root.setBackgroundColor(Color.parseColor(String.format("#%s", currProject.Color)));
                else
                    holder.root.setBackgroundColor(Color.parseColor("#f69f13"));
                holder.captionView.setText(currProject.Caption);
                holder.countView.setText(String.valueOf(currProject.Count));
            }
        }

        @Override public ComingProjectViewHolder onCreateViewHolder(ViewGroup parent) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
            ComingProjectViewHolder vh = new ComingProjectViewHolder(rootView, true);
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
            // Example: " a " trims to one character and shows all rows, while "ab" filters. The
            // adapter field named here is this same instance.
            if (TextUtils.getTrimmedLength(query) < 2) {
                adapter.restoreItems();
                return;
            }

            visibleItems = new ArrayList<>();
            // Filtering always starts from the full list, so a longer query does not depend on the
            // previous result; the match is a case-insensitive substring test using the default
            // locale's lowercasing.
            for (ProcessByProjects project : allItems) {
                if (project.Caption.toLowerCase().contains(query.toLowerCase())) {
                    visibleItems.add(project);
                }
            }

            notifyDataSetChanged();
        }

        public class ComingProjectViewHolder extends UltimateRecyclerviewViewHolder {
            public View root;
            public TextView captionView;
            public TextView countView;
            public ComingProjectViewHolder(View itemView, boolean normal) {
                super(itemView);

                // With normal set to false, the three view fields stay null.
                if (normal) {
                    root=itemView;
                    captionView=(TextView) itemView.findViewById(R.id.TxtCaption);
                    countView=(TextView) itemView.findViewById(R.id.TxtCount);
                }
            }
        }

        public void insert(List<ProcessByProjects> items) {
            // New rows go into the visible list as given and are not checked against an active
            // filter.
            if (visibleItems != allItems)
                allItems.addAll(items);
            insertInternal(items, visibleItems);
        }
    }
}
