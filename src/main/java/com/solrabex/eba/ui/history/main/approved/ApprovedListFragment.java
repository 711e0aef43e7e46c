/*
 * Shows the approved-history projects of one tab as a tappable, searchable list. loadProcesses
 * reads the stored date filter and asks ProcessApi for the history. It passes a ProcessesCallback,
 * which later calls showProjects on the UI thread to append the rows. loadData uses the loaded
 * field so that a fetch starts only once, until resetAndReload clears it. ProjectAdapter keeps a
 * full list and a shown list; the search field in the options menu narrows the shown list by
 * caption without a new fetch, and tapping a row opens HistoryApprovesListActivity for that
 * project.
 */
package com.solrabex.eba.ui.history.main.approved;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.history.main.HistoryApprovesListActivity;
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


/**
 * Tab fragment listing approved-history projects. The first loadData call fetches them;
 * swipe-to-refresh or AppConstants.refreshRequested clear them for a new fetch.
 */
public class ApprovedListFragment extends BaseFragment {
    /**
     * Created in initViews, so loadData, showProjects and resetAndReload need initViews to have
     * run first.
     */
    public ProjectAdapter adapter;
    /**
     * ProcessesCallback reads this field directly to stop the refresh spinner.
     */
    UltimateRecyclerView recyclerView;
    /**
     * Servis tarafından listelenmiş ise true olur aksi taktirde false. Servis tekrar yüklemesi yapmaması
     * için kullanılır.
     */
    public boolean loaded = false;
    /**
     * Built in onCreateOptionsMenu; loadData expects it to be set when it restores a query.
     */
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Holds the last filter text with two or more trimmed characters; ProjectAdapter.filter sets
     * it, and resetFilter and resetAndReload clear it. loadData sends it as the server query and
     * writes it back into the search field.
     */
    private String searchQuery = "";

    /**
     * ProcessesCallback calls this on the UI thread after a successful fetch. New rows are
     * appended to the shown list rather than replacing it, so a reload must clear the adapter
     * first. The empty view follows the adapter's count after the append.
     */
    final void showProjects(List<ProcessByProjects> processByProjects) {
        adapter.insert(processByProjects);
        if (adapter.getItemCount() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
        loaded= true;

    }

    public static ApprovedListFragment newInstance() {
        return new ApprovedListFragment();
    }

    @Override
    public void loadData() {
        // The flag is set before the delayed post, so a second loadData within the 100 ms doesn't
        // queue a second fetch. searchQuery is read when the runnable runs, not when it is posted.
        if(!loaded) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProcesses(0, searchQuery, null);
                }
            }, 100);
        } else if (AppConstants.refreshRequested) {
            // This clears the list, the query and the flag; the shown, resumed tab fetches again at
            // once, otherwise the next loadData does.
            resetAndReload();
            // Setting loaded here keeps the next loadData from fetching a second time. searchQuery
            // is empty at this point because resetAndReload has just cleared it.
            if (isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadProcesses(0, searchQuery, null);
            }
        }
        // Assumes the host is HistoryWorkflowManagementActivity; any other host makes this cast
        // throw ClassCastException.
        HistoryWorkflowManagementActivity activity = (HistoryWorkflowManagementActivity) getActivity();
        // Restore the search field when this tab is the one shown and a query is active
        if (activity.pagerAdapter.getFragment(activity.selectedTab) instanceof ApprovedListFragment
                && (!TextUtils.isEmpty(searchQuery))) {
            // Posted so the expand runs on the view's message queue. setQuery with false fills the
            // field without firing onQueryTextSubmit.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    MenuItemCompat.expandActionView(searchMenuItem);
                    searchView.setQuery(searchQuery, false);
                }
            });
        }
    }


    @Override
    public void initViews(final Bundle savedInstanceState) {
        // Runs once the view exists, since it uses getView. It wires row taps and swipe-to-refresh
        // and installs an empty adapter.
        recyclerView = getView().findViewById(R.id.ListViewWorkflowManagementApproves);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // getProject allows for a header and returns null past the end of the shown list,
                // so a tap on a row that isn't a project does nothing.
                ProcessByProjects processByProjects = adapter.getProject(position);
                if (processByProjects == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HistoryApprovesListActivity.class);
                intent.putExtra("ProjectCaption", processByProjects.Caption);
                intent.putExtra("ProjectName", processByProjects.Name);
                intent.putExtra("ProjectCount", processByProjects.Count);
                EbaApplication.putStoredObject("HistoryWorkflowManagementActivity", getActivity());
                new ActivityLauncher(getActivity(), intent , false, true, AppConstants.launchCode.intValue()).execute();

            }

            @Override
            public void onItemLongClick(RecyclerView parent, View view, int position) {


            }
        }));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms the refresh sets AppConstants.refreshRequested, drops the rows and
                // the query, and fetches page 0 with an empty query. ProcessesCallback calls this
                // callback's onFinish only from its onSuccess, so the list scrolls back to the top
                // only after a successful reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.refreshRequested = true;
                        resetAndReload();
                        loadProcesses(0, searchQuery, new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
                            @Override
                            public void onFinish() {
                                recyclerView.mRecyclerView.scrollToPosition(0);

                            }

                            @Override
                            public void onSuccess(List<ProcessByProjects> processByProjects) {

                            }
                        });

                    }
                }, 100);
            }
        });

        // Both adapter lists start as this one empty list, and the empty view stays hidden until
        // the first fetch sets it.
        adapter = new ProjectAdapter(new ArrayList<ProcessByProjects>());
        recyclerView.setAdapter(adapter);
        recyclerView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu isn't called and the search item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes whatever the menu already held before this tab's own menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_history_management_tab, menu);


        searchMenuItem = menu.findItem(R.id.action_search);

        // A new SearchView is built each time the menu is created; it replaces the field that
        // loadData restores a query into.
        searchView = new SearchView(((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        // COLLAPSE_ACTION_VIEW lets the item expand into the search field and collapse back.
        // Collapsing brings back the full list through resetFilter.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                adapter.resetFilter();
                return  true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the text shows the full list. Any other text goes through filter, which
                // itself resets for under two trimmed characters: typing "a" resets, while "ap"
                // filters.
                if (TextUtils.isEmpty(s)) {
                    adapter.resetFilter();
                    return false;
                }
                adapter.filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.filter(s);
                return true;

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment, container, false);
    }

    /**
     * Asks the activity to refresh its tab counts and starts the spinner, which ProcessesCallback
     * stops. The date range comes from a stored JSON string with startDate and finishDate keys,
     * and both stay null when no filter is stored. If the JSON has startDate but no finishDate,
     * getString throws, startDate keeps its value and finishDate stays null.
     */
    public void loadProcesses(Integer page, String query, ProgressCallback<List<ProcessByProjects>> callback) {
        ((HistoryWorkflowManagementActivity) getActivity()).refreshTabCounts();
        recyclerView.setRefreshing(true);
        String startDate = null;
        String finishDate = null;

        if(AuthRepository.getInstance(getContext()).getDateFilter() != null) {
            try {
                JSONObject object = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
                startDate = object.getString("startDate");
                finishDate = object.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }


        // callback may be null; ProcessesCallback checks it before passing results on.
        ProcessApi.getInstance(getActivity()).loadHistory(page, query, startDate, finishDate,0, new ProcessesCallback(this, getActivity(), callback));

    }

    /**
     * Leaves loaded false, so the next loadData fetches again.
     */
    public void resetAndReload() {
        searchQuery = "";
        loaded = false;
        adapter.clearItems();
    }

    /**
     * Rows come from projects, the shown list. getAdapterItemCount reports its size, and
     * getProject maps an adapter position to it, one lower when a custom header is set.
     */
    public class ProjectAdapter extends UltimateViewAdapter<ProjectAdapter.ProjectViewHolder> {
        /**
         * Both fields point to the same list until filter or resetFilter swaps projects for a
         * copy. After that, insert only changes the shown copy; clearItems empties both lists and
         * makes them the same list again.
         */
        private final List<ProcessByProjects> originalProjects;
        private List<ProcessByProjects> projects;

        public ProjectAdapter(List<ProcessByProjects> projects) {
            this.projects = projects;
            this.originalProjects = projects;
        }

        /**
         * clearInternal empties the shown list through the library. Clearing originalProjects
         * afterwards and pointing projects at it drops any filtered copy, so the next insert fills
         * both fields again.
         */
        public void clearItems() {
            clearInternal(projects);
            originalProjects.clear();
            projects = originalProjects;
        }

        /**
         * Copies the full list into a new shown list. It also clears the fragment's searchQuery,
         * so a later fetch sends no query.
         */
        public void resetFilter() {
            searchQuery = "";
            projects = new ArrayList<ProcessByProjects>();
            projects.addAll(originalProjects);
            notifyDataSetChanged();
        }

        /**
         * With a header, position 3 reads index 2; without one, position 3 reads index 3. An index
         * at or past the size gives null.
         */
        public ProcessByProjects getProject(int position) {
            if (customHeaderView != null) {
                position--;
            }

            if(position < projects.size()) {
                return projects.get(position);
            }
            return null;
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
            // Binds only positions that map to a project. With a header, position 0 is skipped and
            // positions 1 to size are accepted; without one, positions 0 to size-1 are.
            int totalSize = getItemCount();

            if (position < totalSize
                    && (customHeaderView != null ? position <= projects.size() : position < projects.size())
                    && (customHeaderView == null || position > 0)) {
                ProcessByProjects project = getProject(position);
                // The stored color is taken as hex digits without '#', which is added here, so
                // "1e88e5" becomes "#1e88e5". An empty value or "0" falls back to a fixed orange,
                // and a value parseColor can't read throws IllegalArgumentException.
                if(!TextUtils.isEmpty(project.Color) && !project.Color.equals("0")) {
                    holder.container.setBackgroundColor(Color.parseColor(String.format("#%s",project.Color)));
                }else {
                    holder.container.setBackgroundColor(Color.parseColor("#f69f13"));
                }
                holder.captionView.setText(project.Caption);
                holder.countView.setText(String.valueOf(project.Count));

            }
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
            // Always passes true, so every holder looks up its caption and count views.
            return new ProjectViewHolder(view, true);
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        }

        @Override
        public int getAdapterItemCount() {
            return projects.size();
        }


        /**
         * A query under two non-blank characters resets the list instead. Otherwise the query is
         * stored and the full list is scanned; captions that contain the query, ignoring case, go
         * into a new shown list in their original order. For example, "app" keeps "Approved Items"
         * but not "Pending".
         */
        public void filter(String query) {


            if (TextUtils.getTrimmedLength(query) < 2) {
                adapter.resetFilter();
                return;
            }

            searchQuery = query;

            projects = new ArrayList<ProcessByProjects>();
            for (ProcessByProjects project : originalProjects) {
                if (project.Caption.toLowerCase().contains(query.toLowerCase())) {
                    projects.add(project);
                }
            }

            notifyDataSetChanged();

        }

        public void insert(List<ProcessByProjects> processByProjects) {
            insertInternal(processByProjects, projects);
        }

        public class ProjectViewHolder extends UltimateRecyclerviewViewHolder {
            public View container;
            public TextView captionView;
            public TextView countView;

            /**
             * The views are looked up only when isHeader is true; otherwise the fields stay null.
             */
            public ProjectViewHolder(View view, boolean isHeader) {
                super(view);
                if (isHeader) {
                    this.container = view;
                    this.captionView = (TextView) view.findViewById(R.id.TxtCaption);
                    this.countView = (TextView) view.findViewById(R.id.TxtCount);
                }
            }
        }

    }

}
