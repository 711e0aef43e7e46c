/*
 * Lists workflow projects with per-project counts, fetched in one unpaged request and filtered
 * locally by caption. loadProjects asks ProcessApi for the data, converts it with extractProcesses
 * and appends the rows through showProjects, while resetList empties the adapter and marks the tab
 * unloaded before a reload. The adapter keeps allItems as the loaded set and items as the
 * displayed list. Both start as the same list; a filter or reset replaces items with a new list,
 * after which insert and clearItems update both. Tapping a project opens NotificationListActivity,
 * and a successful return from it reloads the tab.
 */
package com.solrabex.eba.ui.workflow.main.messages;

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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.workflow.main.NotificationListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends BaseFragment {

    /**
     * True once a fetch has been scheduled or a result shown. resetList sets it back to false.
     */
    public boolean loaded = false;
    public NotificationAdapter adapter;
    private UltimateRecyclerView listView;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Last filter text with at least two trimmed characters. resetFilter and resetList empty it,
     * and loadData uses it to restore the search box.
     */
    private String query = "";

    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    /**
     * Appends rather than replaces, so a caller that wants a fresh list calls resetList first.
     */
    private void showProjects(List<ProcessByProjects> data) {
        adapter.insert(data);

        // Shows the empty view when the adapter reports no rows after the insert.
        if (adapter.getItemCount() == 0)
            listView.showEmptyView();
        else
            listView.hideEmptyView();

        loaded = true;
    }

    /**
     * The first call fetches after 100 ms. A later call with AppConstants.refreshRequested set clears the
     * list and fetches again at once if the tab is resumed and visible, else on the following call.
     */
    @Override
    public void loadData() {
        if (!loaded) {
            // Set before the delayed fetch, so repeated calls within 100 ms do not start another.
            loaded = true;

            new Handler()
                    .postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         loadProjects(null);
                                     }
                                 },
                            100);
        } else if (AppConstants.refreshRequested) {
            // resetList also empties query, so the restore step below finds no query and leaves
            // the search box collapsed.
            resetList();
            if (isResumed() && getUserVisibleHint()) {
                // resetList cleared loaded, so it is set again to record that this fetch has
                // started.
                loaded = true;
                loadProjects(null);
            }
        }

        // fix search view
        WorkflowManagementActivity currentActivity = (WorkflowManagementActivity) getActivity();
        // The fragment at selectedTab shows whether this tab is on screen. The search item is
        // expanded again only in that case.
        Fragment currentFragment = currentActivity.tabPagerAdapter.getFragment(currentActivity.selectedTab);

        if (currentFragment instanceof NotificationFragment && !TextUtils.isEmpty(query)) {
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    MenuItemCompat.expandActionView(searchItem);
                    searchView.setQuery(query, false);
                }
            });
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getView() is non-null only after onCreateView has returned.
        listView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementNotifications);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listView.mRecyclerView
                .addOnItemTouchListener(
                        new ItemTouchListenerAdapter(
                                listView.mRecyclerView,
                                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {

                                    @Override
                                    public void onItemClick(RecyclerView parent, View view, int position) {
                                        // getProject adjusts for a header row and returns null
                                        // past the end of the displayed list.
                                        ProcessByProjects item = adapter.getProject(position);

                                        // The list screen receives the project's caption, name and
                                        // count. The launcher is also given this fragment, and
                                        // onActivityResult reloads the tab on a successful return.
                                        Intent listIntent = new Intent(getActivity(), NotificationListActivity.class);
                                        listIntent.putExtra("ProjectCaption", item.Caption);
                                        listIntent.putExtra("ProjectName", item.Name);
                                        listIntent.putExtra("ProjectCount", item.Count);
                                        // Like the approved tab's tap path, stores the host
                                        // activity in EbaApplication before launching.
                                        EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());
                                        ActivityLauncher listLauncher = new ActivityLauncher(
                                                getActivity(),
                                                listIntent,
                                                false,
                                                true,
                                                AppConstants.STATE_7,
                                                NotificationFragment.this
                                        );
                                        listLauncher.execute();

                                    }

                                    // A long press does nothing on this tab.
                                    @Override
                                    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

                                    }
                                }));

        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh sets AppConstants.refreshRequested, clears the list and fetches again. The
                // scroll to the top runs only when the fetch succeeds, because loadProjects calls
                // onFinish only from its success path.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set when the delayed runnable runs, not at the moment of
                                        // the swipe.
                                        AppConstants.refreshRequested = true;

                                        resetList();
                                        loadProjects(new ProgressCallback<List<ProcessByProjects>>(getActivity()) {

                                            @Override
                                            public void onSuccess(List<ProcessByProjects> result) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                listView.mRecyclerView.scrollToPosition(0);
                                            }
                                        });
                                    }
                                },
                                100);
            }
        });

        // Starts with one empty list that the adapter uses as both items and allItems.
        adapter = new NotificationAdapter(new ArrayList<>());
        listView.setAdapter(adapter);

        // Hidden until the first result arrives.
        listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the launched screen returns RESULT_OK for request code STATE_7, the tab reloads
        // after 250 ms with the list cleared. Any other result leaves the list as it is.
        if (requestCode == AppConstants.STATE_7 && resultCode == Activity.RESULT_OK)
            reloadProjects(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared first, so only this tab's menu entries are shown.
        menu.clear();

        inflater.inflate(R.menu.menu_workflow_management_tab_notification, menu);

        searchItem = menu.findItem(R.id.action_search);
        // A new SearchView built on the action bar's themed context becomes the item's action view
        // through setActionView below.
        searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Collapsing only restores the full loaded list. Unlike the approved tab,
                        // no new fetch is made.
                        adapter.resetFilter();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;
                    }
                });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query shows every loaded project again and returns false. Other queries
                // filter the list.
                if (TextUtils.isEmpty(query)) {
                    adapter.resetFilter();
                    return false;
                } else {
                    // Filters on each keystroke from the already loaded allItems, with no request
                    // sent.
                    adapter.filterProjects(query);
                    return true;
                }
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // filterProjects shows the full list while the trimmed text is shorter than two
                // characters.
                adapter.filterProjects(newText);
                return true;
            }
        });
    }

    public void loadProjects(final ProgressCallback<List<ProcessByProjects>> callback) {
        // The activity is read once here and reused in the callbacks below, instead of calling
        // getActivity() again when the reply arrives.
        final Activity activity = getActivity();
        ((WorkflowManagementActivity) activity).loadTabCounts();

        // Turns the spinner on; onFinish turns it off on the UI thread.
        listView.setRefreshing(true);
        ProcessApi
                .getInstance(getActivity())
                .loadProjectProcesses(
                        new ProgressCallback<AllProcessesByProject>(getActivity()) {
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
                            public void onSuccess(final AllProcessesByProject result) {
                                // extractProcesses turns the response into project rows before the
                                // switch to the UI thread.
                                final List<ProcessByProjects> items = ProcessApi
                                        .getInstance(activity)
                                        .extractProcesses(result);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // showProjects appends first. The optional callback then
                                        // gets onSuccess and then onFinish, on this success path
                                        // only.
                                        showProjects(items);

                                        if (callback != null) {
                                            callback.onSuccess(items);
                                            callback.onFinish();
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Runs after 250 ms. With clearItems true, the list and query are reset before fetching. The
     * callback it passes has empty methods.
     */
    public void reloadProjects(final boolean clearItems) {
        new Handler()
                .postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     if (clearItems) {
                                         resetList();
                                     }

                                     loadProjects(new ProgressCallback<List<ProcessByProjects>>(getActivity()) {

                                         @Override
                                         public void onSuccess(List<ProcessByProjects> result) {

                                         }

                                         @Override
                                         public void onFinish() {
                                         }
                                     });
                                 }
                             },
                        250);
    }

    /**
     * Empties the query and marks the tab unloaded, so the next loadData call fetches again. Both
     * the list currently displayed and allItems are cleared.
     */
    public void resetList() {
        query = "";
        loaded = false;
        adapter.clearItems();
    }

    /**
     * Adapter over two lists: allItems, the loaded set, which is never reassigned, and items, the
     * displayed list, which filterProjects and resetFilter replace.
     */
    public class NotificationAdapter extends UltimateViewAdapter<NotificationAdapter.NotificationViewHolder> {

        private final List<ProcessByProjects> allItems;
        private List<ProcessByProjects> items;

        /**
         * Both fields refer to the same list at first, so an insert before any filter adds each
         * row once.
         */
        public NotificationAdapter(List<ProcessByProjects> data) {
            items = data;
            allItems = data;
        }

        /**
         * No header or footer holders are made; these factories return null.
         */
        @Override
        public NotificationViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public NotificationViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);

            return new NotificationViewHolder(v, true);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, final int position) {
            // Skips header and footer positions. With a header, positions 1 to items.size() are
            // bound; without one, 0 to items.size() - 1. Example: with a header and 3 items,
            // positions 1 to 3 bind and position 0 is left alone.
            if (position < getItemCount()
                    && (customHeaderView != null ? position <= items.size() : position < items.size())
                    && (customHeaderView == null || position > 0)) {

                final ProcessByProjects item = getProject(position);

                // Color holds hex digits without the '#', so "1E88E5" becomes "#1E88E5". An empty
                // Color or "0" falls back to a fixed default.
                if (!TextUtils.isEmpty(item.Color) && !item.Color.equals("0")) {
                    holder.colorView.setBackgroundColor(Color.parseColor(String.format("#%s", item.Color)));
                } else {
                    holder.colorView.setBackgroundColor(Color.parseColor("#f69f13"));
                }

                holder.captionView.setText(item.Caption);
                // String.valueOf makes the count display as text.
                holder.countView.setText(String.valueOf(item.Count));
            }

        }

        @Override
        public int getAdapterItemCount() {
            // Number of displayed rows, which may be filtered, not the size of allItems.
            return items.size();
        }

        /**
         * Headers carry no distinct ids here.
         */
        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        public ProcessByProjects getProject(int position) {
            if (customHeaderView != null)
                position--;

            ProcessByProjects result = null;

            // A position past the end yields null instead of throwing.
            if (position < items.size())
                result = items.get(position);

            return result;
        }

        public void filterProjects(String query) {
            // getTrimmedLength ignores surrounding whitespace, so " a " counts as 1 and resets
            // while "ab" filters. The stored query keeps the untrimmed text.
            if (TextUtils.getTrimmedLength(query) < 2) {
                adapter.resetFilter();
            } else {
                NotificationFragment.this.query = query;

                // A new list is built each time, so filtering never modifies allItems itself.
                items = new ArrayList<>();

                // Case-insensitive substring match on Caption using the default locale. Example:
                // "lab" matches "Lab Requests".
                for (ProcessByProjects item : allItems)
                    if (item.Caption.toLowerCase().contains(query.toLowerCase()))
                        items.add(item);

                notifyDataSetChanged();
            }
        }

        /**
         * Reached on collapse, on empty text and from filterProjects for queries under two trimmed
         * characters.
         */
        public void resetFilter() {
            NotificationFragment.this.query = "";

            // A copy rather than allItems itself, so after any reset items and allItems are
            // separate lists.
            items = new ArrayList<>();
            items.addAll(allItems);

            notifyDataSetChanged();
        }

        /**
         * Appends to the list currently displayed, which may be a filtered copy, and to allItems
         * when that is a separate list.
         */
        public void insert(List<ProcessByProjects> items) {
            if (this.items != allItems)
                allItems.addAll(items);
            insertInternal(items, this.items);
        }

        public void clearItems() {
            // When items and allItems are one list, clearing items clears both. Otherwise allItems
            // is cleared here as well.
            if (items != allItems)
                allItems.clear();
            clearInternal(items);
        }

        public class NotificationViewHolder extends UltimateRecyclerviewViewHolder {

            public TextView captionView;
            public TextView countView;
            public View colorView;

            public NotificationViewHolder(View itemView, boolean setActions) {
                super(itemView);

                if (setActions) {
                    // The row root itself is colorView, so the project color fills the whole row
                    // background.
                    colorView = itemView;
                    captionView = (TextView) itemView.findViewById(R.id.TxtCaption);
                    countView = (TextView) itemView.findViewById(R.id.TxtCount);
                }
            }
        }
    }
}
