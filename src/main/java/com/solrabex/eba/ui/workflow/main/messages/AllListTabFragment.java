/*
 * Shows one tab of the workflow screen as a pull-to-refresh list of projects, each row with a
 * caption and a count, plus a search box in the options menu that narrows the rows by caption. The
 * host calls loadData, which schedules the first fetch and fetches again after a pull-to-refresh
 * has raised the shared AppConstants.refreshRequested flag. loadProjects gets data from
 * ProcessApi.loadAllProjectProcesses and passes it to showProjects on the UI thread, which appends
 * it to the inner adapter. The adapter keeps every loaded row in allItems and the rows on screen
 * in items. Tapping a row opens AllListActivity for that project.
 */
package com.solrabex.eba.ui.workflow.main.messages;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.workflow.main.AllListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllListTabFragment extends BaseFragment {

    private UltimateRecyclerView listView;

    /**
     * Set before the first fetch is posted and again by showProjects, and cleared by resetList.
     * loadData fetches only while this is false, unless the shared refresh flag is up.
     */
    public boolean loaded = false;

    public AllListTabFragment.AllProjectAdapter adapter;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * The query the adapter last filtered by, kept so loadData can put it back in the search box.
     * restoreItems and resetList set it back to empty.
     */
    private String searchText = "";

    public static AllListTabFragment newInstance() {
        AllListTabFragment fragment = new AllListTabFragment();
        return fragment;
    }

    @Override
    public void loadData() {
        if(!loaded) {
            // Set before the 100 ms delay, so a second loadData inside that window does not post
            // another fetch.
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProjects(null);
                }
            }, 100);
        }
        else if(AppConstants.refreshRequested) {
            // AppConstants.refreshRequested is static and shared by the tabs. Once a pull-to-refresh has
            // set it, showing a tab that has already loaded empties its rows and search and marks
            // it unloaded. A resumed, visible tab fetches again at once; otherwise the next
            // loadData does.
            resetList();
            if(isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadProjects(null);
            }
        }

        WorkflowManagementActivity activity = ((WorkflowManagementActivity)getActivity());
        // Only the fragment that the pager reports as the selected tab reopens its search, so a
        // tab that is not selected leaves the menu alone.
        if(activity.tabPagerAdapter.getFragment(activity.selectedTab) instanceof AllListTabFragment) {

            // Restore the active search when this tab is shown again
            if(!TextUtils.isEmpty(searchText)) {
                // Posted onto the search view, so the expand and setQuery run as a later UI step
                // rather than inside loadData. setQuery with submit set to false still fires
                // onQueryTextChange, which runs filter again on the stored text.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        MenuItemCompat.expandActionView(searchMenuItem);
                        searchView.setQuery(searchText, false);
                    }
                });
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        this.listView = (UltimateRecyclerView) this.getView().findViewById(R.id.ListViewWorkflowManagementAll);

        this.listView.setHasFixedSize(false);
        this.listView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // getProject turns the list position into an item index, skipping any header. The
        // project's caption, name and count go along as extras, and the launch goes through
        // ActivityLauncher with AppConstants.STATE_7.
        this.listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(this.listView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                ProcessByProjects process = adapter.getProject(position);

                Intent intent = new Intent(getActivity(), AllListActivity.class);
                intent.putExtra("ProjectCaption", process.Caption);
                intent.putExtra("ProjectName", process.Name);
                intent.putExtra("ProjectCount", process.Count);

                EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());

                new ActivityLauncher(getActivity(), intent, false, true, AppConstants.STATE_7).execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
            }
        }));
        this.listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After 100 ms the flag is raised, so every other tab that has loaded resets and
                // fetches again on its next loadData. This tab clears its own rows and search
                // first, so the new fetch does not add to the old rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.refreshRequested = true;
                        resetList();
                        // This callback only scrolls back to the top. loadProjects calls it just
                        // after the new rows are shown, and only on the success path.
                        loadProjects(new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
                            @Override
                            public void onSuccess(List<ProcessByProjects> values) {
                            }
                            @Override
                            public void onFinish() {
                                listView.mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }, 100);

            }
        });

        this.adapter = new AllListTabFragment.AllProjectAdapter(new ArrayList<ProcessByProjects>());

        this.listView.setAdapter(adapter);
        // The list starts empty with the empty view hidden. showProjects decides whether to show
        // it once a fetch returns.
        this.listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * allItems holds every loaded project and items holds the ones on screen. Counting and binding
     * read items, while filter and restoreItems rebuild items from allItems.
     */
    public class AllProjectAdapter extends UltimateViewAdapter<AllListTabFragment.AllProjectAdapter.AllProjectViewHolder> {
        private final List<ProcessByProjects> allItems;
        private List<ProcessByProjects> items;

        public void clearItems() {
            // clearInternal empties the list on screen. Then allItems is cleared and items points
            // at it again, so after a clear both fields are one list, as at construction.
            this.clearInternal(items);
            allItems.clear();
            items = allItems;
        }

        public void restoreItems() {
            searchText = "";
            // A fresh copy, so afterwards items and allItems are separate lists and insert has to
            // add to both.
            items = new ArrayList<ProcessByProjects>();
            items.addAll(allItems);
            AllProjectAdapter.this.notifyDataSetChanged();
        }

        public ProcessByProjects getProject(int position) {
            // Positions count a custom header as row 0. With a header and three items, position 1
            // gives index 0 and position 4 gives null. Without a header, position 3 gives null.
            if(customHeaderView != null) {
                position--;
            }

            if(position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        public class AllProjectViewHolder extends UltimateRecyclerviewViewHolder {

            public View itemView;
            public TextView captionView;
            public TextView countView;

            public AllProjectViewHolder(View itemView, boolean loadFullView) {
                super(itemView);
                if(loadFullView) {
                    this.itemView = itemView;

                    this.captionView = (TextView) itemView.findViewById(R.id.TxtCaption);
                    this.countView = (TextView) itemView.findViewById(R.id.TxtCount);
                }
            }
        }

        /**
         * Both fields begin as one shared list, so insert and clearItems, which act on items, also
         * change allItems. Once filter or restoreItems gives items a list of its own, both update
         * allItems as well.
         */
        public AllProjectAdapter(List<ProcessByProjects> items) {
            this.items = items;
            this.allItems = items;
        }


        @Override
        public AllListTabFragment.AllProjectAdapter.AllProjectViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public AllListTabFragment.AllProjectAdapter.AllProjectViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(AllListTabFragment.AllProjectAdapter.AllProjectViewHolder holder, final int position) {
            // Binds only positions that map to a real item. Without a header that is 0 to size-1.
            // With a header it is 1 to size, which getProject shifts down by one. Any other
            // position is left as it is.
            if(position < getItemCount() && (customHeaderView != null ? (position <= items.size()) : (position < items.size())) && (customHeaderView == null || position > 0)) {
                final ProcessByProjects process = getProject(position);
                // Projects without a colour of their own get the default one
                if (!TextUtils.isEmpty(process.Color) && !process.Color.equals("0")) {
                    // The stored colour is a hex string without the hash, so "1e88e5" becomes
                    // "#1e88e5".
                    holder.itemView.setBackgroundColor(Color.parseColor(String.format("#%s", process.Color)));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#f69f13"));
                }

                holder.captionView.setText(process.Caption);
                holder.countView.setText(String.valueOf(process.Count));
            }
        }

        @Override
        public AllListTabFragment.AllProjectAdapter.AllProjectViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
            AllListTabFragment.AllProjectAdapter.AllProjectViewHolder vh = new AllListTabFragment.AllProjectAdapter.AllProjectViewHolder(v, true);
            return vh;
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

        // Queries shorter than two characters show the full list
        public void filter(String searchText) {
            // The trimmed length is what counts, so " a " holds one letter and shows everything.
            // restoreItems also clears the stored query.
            if(TextUtils.getTrimmedLength(searchText) < 2) {
                adapter.restoreItems();
            }
            else {
                AllListTabFragment.this.searchText = searchText;
                items = new ArrayList<>();
                for (ProcessByProjects item : allItems) {
                    // A case-insensitive substring match on the untrimmed query. "Ab" matches "Lab
                    // tests", while " ab" matches only captions that have a space before ab.
                    if (item.Caption.toLowerCase().contains(searchText.toLowerCase())) {
                        items.add(item);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void insert(List<ProcessByProjects> items) {
            // While items is still the list shared with allItems, insertInternal alone adds to
            // both. Once a search has split them, the rows go into allItems first, so they come
            // back when the search closes.
            if(this.items != allItems)
                allItems.addAll(items);
            this.insertInternal(items, this.items);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this tab's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_workflow_management_tab_all, menu);
        searchMenuItem = menu.findItem(R.id.action_search);

        searchView = new SearchView(((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        // COLLAPSE_ACTION_VIEW lets the item shrink back to an icon, and that collapse fires the
        // listener set below.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setActionView(searchMenuItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows all rows again and forgets the stored query.
                adapter.restoreItems();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query brings back the full list and returns false.
                if(TextUtils.isEmpty(query)) {
                    adapter.restoreItems();
                    return false;
                }

                adapter.filter(query);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A submitted text filters the list. An empty one brings back the full list
                // through the length check in filter.
                adapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_management_tab_all_list_fragment, container, false);

        return view;
    }

    /**
     * Appends the fetched rows to whatever the adapter already holds, so a fetch with no resetList
     * before it adds to the rows already shown. The empty view shows only when the adapter counts
     * nothing.
     */
    public void showProjects(List<ProcessByProjects> processes) {
        adapter.insert(processes);
        if(adapter.getItemCount() == 0) {
            listView.showEmptyView();
        }
        else {
            listView.hideEmptyView();
        }
        loaded = true;
    }

    /**
     * With reset true, the rows and the search are dropped before fetching. With false, the result
     * is appended to the current rows.
     */
    public void refresh(boolean reset) {
        if(reset)
            resetList();

        loadProjects(null);
    }

    /**
     * Also clears loaded, so the next loadData fetches again.
     */
    public void resetList() {
        searchText = "";
        loaded = false;
        adapter.clearItems();
    }

    public void loadProjects(final ProgressCallback<List<ProcessByProjects>> callback) {
        final WorkflowManagementActivity activity = (WorkflowManagementActivity)getActivity();
        // Calls loadTabCounts on the host activity before every fetch, then keeps the refresh
        // spinner on until onFinish.
        activity.loadTabCounts();

        listView.setRefreshing(true);

        // Both callbacks switch to the UI thread with runOnUiThread before touching views. The
        // activity is captured once here, so the callbacks keep using it even if the fragment has
        // since left it.
        ProcessApi.getInstance(getActivity()).loadAllProjectProcesses(new ProgressCallback<AllProcessesByProject>(getActivity()) {
            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(AllProcessesByProject projects) {
                final List<ProcessByProjects> processes = ProcessApi.getInstance(activity).extractProcesses(projects);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProjects(processes);

                        // The caller's callback gets onSuccess and then onFinish only after the
                        // rows are on screen, and only the success path calls it.
                        if(callback != null) {
                            callback.onSuccess(processes);
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }
}
