/*
 * Shows one tab of the history screen: a pull-to-refresh list of projects, each with a caption, a
 * count and a background colour, filtered locally by a search box in the action bar. loadProjects
 * reads the stored date filter and asks ProcessApi for the history, handing it a ProjectsCallback
 * that later calls populate on the UI thread. The search text lives in the fragment's query field,
 * which the adapter writes when filtering and loadProjects sends with each request. loaded and
 * resetQuery decide when loadData fetches again, and a RESULT_OK from the screen opened by a tap
 * triggers a delayed full reload.
 */
package com.solrabex.eba.ui.history.main.approved;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.history.main.HistorySentItemsListActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowNotificationsFragment extends BaseFragment {

    /**
     * Set as soon as a fetch is scheduled, not only when data arrives, so repeated loadData calls
     * do not queue a second first load; resetQuery sets it back to false.
     */
    public boolean loaded = false;
    UltimateRecyclerView listView;
    public ProjectAdapter adapter;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Active search text, written by ProjectAdapter.filter and cleared by resetFilter and
     * resetQuery.
     */
    private String query = "";

    /**
     * Called from ProjectsReadyRunnable on the UI thread. The empty view is chosen from the
     * adapter's count after the insert, so an empty response added to earlier items still shows
     * the list.
     */
    final void populate(List<ProcessByProjects> processes) {
        adapter.insert(processes);
        if (adapter.getItemCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
        loaded = true;
    }

    public static WorkflowNotificationsFragment newInstance() {
        return new WorkflowNotificationsFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment, container, false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = getView().findViewById(R.id.ListViewWorkflowManagementNotifications);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, int position) {
                        ProcessByProjects process = adapter.getItem(position);
                        Intent intent = new Intent(getActivity(),
                                HistorySentItemsListActivity.class);
                        intent.putExtra("ProjectCaption", process.Caption);
                        intent.putExtra("ProjectName", process.Name);
                        intent.putExtra("ProjectCount", process.Count);
                        EbaApplication.putStoredObject("HistoryWorkflowManagementActivity", getActivity());
                        // Launched with request code STATE_11, so onActivityResult can recognise
                        // the return and reload the list when it reports RESULT_OK.
                        new ActivityLauncher(getActivity(), intent, false, true, AppConstants.STATE_11, WorkflowNotificationsFragment.this).execute();
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
                    }
                }));
        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 100 ms after the swipe. refreshRequested is set on the shared
                // AppConstants flag before the list and query are cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.refreshRequested = true;
                        resetQuery();
                        loadProjects(0, query, new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
                            @Override
                            public void onFinish() {
                                // Reached only after a successful load, because
                                // ProjectsReadyRunnable is the one place that calls this
                                // callback's onFinish; it scrolls the list back to the top.
                                listView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessByProjects> object) {

                            }
                        });
                    }
                }, 100);

            }
        });
        adapter = new ProjectAdapter(new ArrayList<ProcessByProjects>());
        listView.setAdapter(adapter);
        // Hidden until the first result arrives, so an empty list is not reported before anything
        // has loaded.
        listView.hideEmptyView();
    }

    @Override
    public void loadData() {
        // On the first call, loaded is set at once, before the 100 ms delay, so a second call in
        // that window takes the other branch instead of fetching twice.
        if (!loaded) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProjects(0, query, null);
                }
            }, 100);
        } else if (AppConstants.refreshRequested) {
            // Clears the query and the list and sets loaded to false. The shown, resumed tab
            // fetches again now, otherwise the next loadData call does.
            resetQuery();
            if (isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadProjects(0, query, null);
            }
        }

        // Restore the active search when this tab is the visible one
        HistoryWorkflowManagementActivity activity = (HistoryWorkflowManagementActivity) getActivity();
        if (activity.pagerAdapter.getFragment(activity.selectedTab) instanceof WorkflowNotificationsFragment && !TextUtils.isEmpty(query)) {
            // Posted so it runs after the current UI work. setQuery with false does not submit,
            // but the text change still reaches onQueryTextChange and filters the list.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    MenuItemCompat.expandActionView(searchMenuItem);
                    searchView.setQuery(query, false);
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // STATE_11 is the request code used for a project tap; on RESULT_OK the query and list are
        // reset and fetched again after 250 ms.
        if (requestCode == AppConstants.STATE_11 && resultCode == Activity.RESULT_OK) {
            reloadDelayed(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu before inflating this tab's menu, so only this
        // tab's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_history_management_tab, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // A new SearchView is built each time the menu is created and set as the search item's
        // collapsible action view; loadData later expands it through searchMenuItem.
        searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search box clears the stored query and shows the full list again.
                adapter.resetFilter();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false on an empty submission leaves it to the SearchView's default
                // handling.
                if (TextUtils.isEmpty(query))
                    return false;
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; filter itself falls back to the full list for text
                // under two non-blank characters.
                adapter.filter(newText);
                return true;
            }
        });

    }


    /**
     * Marks the list as refreshing and starts a history request from skip, passing query and the
     * stored date range. The result reaches the fragment through ProjectsCallback, which also
     * forwards it to callback when that is not null.
     */
    public void loadProjects(Integer skip, String query, final ProgressCallback<List<ProcessByProjects>> callback) {
        ((HistoryWorkflowManagementActivity) getActivity()).refreshTabCounts();
        listView.setRefreshing(true);
        String startDate = null;
        String endDate = null;
        try {
            // The date filter is a JSON string with startDate and finishDate keys, and with no
            // filter stored both dates stay null. A parse failure is swallowed, so a missing
            // finishDate key leaves startDate set and endDate null.
            if (AuthRepository.getInstance(getContext()).getDateFilter() != null) {
                JSONObject dateJson = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
                startDate = dateJson.getString("startDate");
                endDate = dateJson.getString("finishDate");
            }

        } catch (JSONException e) {
            e.getStackTrace();
        }

        ProcessApi.getInstance(getActivity()).loadHistory(
                skip,
                query,
                startDate,
                endDate,
                2,
                new ProjectsCallback(this, getActivity(), callback));
    }

    /**
     * Keeps two lists: allItems holds every loaded project, and items is what is shown, either
     * allItems itself or a filtered copy.
     */
    public class ProjectAdapter extends UltimateViewAdapter<ProjectAdapter.ProjectViewHolder> {

        private List<ProcessByProjects> items;
        private final List<ProcessByProjects> allItems;

        /**
         * items and allItems start as the same list, so inserts reach allItems until filter
         * replaces items with a new list. resetFilter and clearAll point items back at allItems.
         */
        public ProjectAdapter(List<ProcessByProjects> items) {
            this.items = items;
            this.allItems = items;
        }

        public void clearAll() {
            // While a filter is active, items is a separate list, so items is cleared through
            // clearInternal and allItems directly before items is pointed back at allItems.
            clearInternal(items);
            allItems.clear();
            items = allItems;
        }

        public void resetFilter() {
            query = "";
            items = allItems;
            notifyDataSetChanged();
        }

        public ProcessByProjects getItem(int position) {
            // With a custom header the first adapter position is the header, so position is
            // shifted down by one; position 3 reads items[2]. A position at or past the end of
            // items gives null.
            if (customHeaderView != null) --position;
            if (position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public ProjectViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ProjectViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(ProjectViewHolder holder, int position) {
            // Binds only positions that map to an item: 1 to items.size() with a header, or 0 to
            // items.size() minus 1 without one.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {

                final ProcessByProjects project = getItem(position);

                // Color is prefixed with #, so a Color of ab12cd becomes #ab12cd; an empty Color
                // or "0" gets the default colour.
                String color = "#f69f13";
                if (!TextUtils.isEmpty(project.Color) && !project.Color.equals("0")) {
                    color = project.Color;
                    color = String.format("#%s", color);
                    holder.itemView.setBackgroundColor(Color.parseColor(color));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#f69f13"));
                }
                holder.captionView.setText(project.Caption);
                holder.countView.setText(String.valueOf(project.Count));
            }
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
            return new ProjectViewHolder(itemView, true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        public void filter(String query) {
            // Text under two characters after trimming, such as "a " with a trimmed length of 1,
            // shows the full list instead of filtering.
            if (TextUtils.getTrimmedLength(query) < 2) {
                adapter.resetFilter();
                return;
            }

            // Stored on the fragment so it is sent with the next loadProjects call and can be
            // restored into the search box by loadData.
            WorkflowNotificationsFragment.this.query = query;

            items = new ArrayList<>();
            for (ProcessByProjects item : allItems) {
                // Case-insensitive substring match on Caption over allItems, so each filter starts
                // from the full list: typing "pro" after "proj" widens the result again.
                if (item.Caption.toLowerCase().contains(query.toLowerCase())) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
        }

        public void insert(List<ProcessByProjects> processes) {
            insertInternal(processes, items);
        }

        public class ProjectViewHolder extends UltimateRecyclerviewViewHolder {

            public View itemView;
            public TextView captionView;
            public TextView countView;

            /**
             * onCreateViewHolder passes true, which fills itemView, captionView and countView;
             * with false they stay null.
             */
            public ProjectViewHolder(View itemView, boolean isItem) {
                super(itemView);
                if (isItem) {
                    this.itemView = itemView;
                    captionView = (TextView) itemView.findViewById(R.id.TxtCaption);
                    countView = (TextView) itemView.findViewById(R.id.TxtCount);
                }
            }
        }

    }

    /**
     * Reloads after 250 ms. With full, the query and list are cleared first. Without it, the
     * current query is resent and the list is not cleared, so the result is inserted alongside the
     * items already shown.
     */
    public void reloadDelayed(boolean full) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (full) {
                    resetQuery();
                }
                loadProjects(0, query, new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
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

    /**
     * Setting loaded to false makes the next loadData call fetch from scratch; clearAll also drops
     * any active filter by pointing items back at allItems.
     */
    public void resetQuery() {
        query = "";
        loaded = false;
        adapter.clearAll();
    }
}
