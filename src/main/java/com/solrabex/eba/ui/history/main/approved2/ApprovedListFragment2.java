/*
 * Shows a paged, searchable list of history processes in a pull-to-refresh, load-more recycler
 * view, and opens a quick-view screen when a row is tapped. The first load, refresh, load-more,
 * search submit and search collapse all go through loadPage. loadPage reads an optional date
 * filter, fetches one page and hands the rows to appendItems on the UI thread. appendItems inserts
 * the rows, turns load-more on or off against totalCount and advances pageIndex. resetList clears
 * the shared items list and the paging state. initViews must run before any loadPage call, and
 * onCreateOptionsMenu before the search restore in loadData, because they create listView, adapter
 * and searchView.
 */
package com.solrabex.eba.ui.history.main.approved2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.solrabex.eba.ui.history.quickview.HistoryWorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedListFragment2 extends BaseFragment {

    public ApprovedListFragment2() {
    }

    private MenuItem searchMenuItem;
    /**
     * Set from the response Count on each successful page; appendItems compares it with
     * items.size() to decide whether another page exists.
     */
    public Integer totalCount = 0;

    private SearchView searchView;

    private UltimateRecyclerView listView;
    /**
     * Passed to the adapter as its source, so items.size() in appendItems and items.get(position)
     * in the click handler rely on this being the adapter's own list.
     */
    private final List<ProcessItem> items = new ArrayList<>();

    public ProcessItemAdapter adapter;
    /**
     * Set before the first delayed load, so a second loadData call within the 100 ms delay does
     * not schedule another fetch; resetList clears it.
     */
    public boolean loaded = false;
    /**
     * Zero-based page to request next; after pages 0 and 1 have arrived it is 2, which is what
     * load-more asks for.
     */
    public Integer pageIndex = 0;

    /**
     * Last submitted search text, empty when no search is active; it is reused by refresh and
     * load-more so paging stays within the same search.
     */
    private String query = "";

    /**
     * Runs on the UI thread, posted by loadPage. With totalCount 25, load-more stays enabled after
     * 20 rows and is disabled once all 25 are present.
     */
    private void appendItems(List<ProcessItem> list) {
        adapter.insert(list);
        if (items.size() < totalCount) {
            listView.reenableLoadmore();
        } else {
            listView.disableLoadmore();
        }

        if (adapter.getItemCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }

        // Set again here because a refresh or search cleared it through resetList.
        loaded = true;
        pageIndex++;
    }

    public static ApprovedListFragment2 newInstance() {
        ApprovedListFragment2 fragment = new ApprovedListFragment2();
        return fragment;
    }

    @Override
    public void loadData() {
        // The first call fetches page 0 after a 100 ms delay. Later calls reload only when the
        // global refreshRequested flag is set, and they fetch only while the fragment is resumed
        // and visible; otherwise the list stays cleared with loaded false, so the next call takes
        // the first branch.
        if (!loaded) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(0, query, null);
                }
            }, 100);
        } else if (AppConstants.refreshRequested) {
            resetList();
            if (isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadPage(0, query, null);
            }
        }

        // Casts the host to HistoryWorkflowManagementActivity, so this fragment only works inside
        // that activity; the search box is restored only when this fragment's tab is the selected
        // one.
        HistoryWorkflowManagementActivity activity = (HistoryWorkflowManagementActivity) getActivity();
        if (activity.pagerAdapter.getFragment(activity.selectedTab) instanceof ApprovedListFragment2) {
            if (!TextUtils.isEmpty(query)) {
                // Restore the search box with the active query
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        MenuItemCompat.expandActionView(searchMenuItem);
                        searchView.setQuery(query, false);
                    }
                });
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        View rootView = this.getView();

        listView = rootView.findViewById(R.id.ListViewWorkflowManagementApproves);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // The tapped position is used directly as an index into items, which holds only
                // data rows.
                ProcessItem item = items.get(position);

                Intent intent = new Intent(getActivity(), HistoryWorkflowQuickViewActivity.class);

                // The whole item goes as JSON next to its ids; WorkflowItemType 4 matches the
                // collectProcessesType4 conversion used in loadPage.
                intent.putExtra("ProcessItem", new Gson().toJson(item));
                intent.putExtra("ProcessID", item.ProcessId);
                intent.putExtra("RequestID", item.RequestId);
                intent.putExtra("WorkflowItemType", 4);
                intent.putExtra("IsShowListing", true);
                intent.putExtra("ItemIndex", position);

                // Puts the host activity in EbaApplication's object store under this key before
                // the launch.
                EbaApplication.putStoredObject("HistoryWorkflowManagementActivity",getActivity());
                ActivityLauncher launcher = new ActivityLauncher(getActivity(), intent, false, true, AppConstants.STATE_11);

                launcher.execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

            }
        }));

        // The work is posted 100 ms later. It sets the global refreshRequested flag, clears the
        // list and reloads page 0. The scroll-to-top in onFinish runs only if the load succeeds,
        // because loadPage calls the caller's callback from its success path only.
        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.refreshRequested = true;
                        resetList();
                        loadPage(0, query, new ProgressCallback<List<ProcessItem>>(getActivity()) {
                            @Override
                            public void onFinish() {
                                listView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> list) {
                            }
                        });
                    }
                }, 100);
            }
        });

        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Requests pageIndex, which appendItems has already advanced past the last page
                // received.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(pageIndex, query, null);
                    }
                }, 100);
            }
        });

        // The adapter wraps the same items list that resetList clears and the click handler
        // indexes.
        adapter = new ProcessItemAdapter(items);
        listView.setAdapter(adapter);

        // Keeps the empty view hidden until the first page arrives; appendItems shows it only when
        // a load returns no rows at all.
        listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle state) {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the options menu callbacks below never run, and searchView stays null for
        // the restore in loadData.
        setHasOptionsMenu( true );
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu( menu , inflater);

        // Drops any items already in the menu before inflating this tab's own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_history_management_tab, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        // The collapse flag lets the search item expand and collapse, which fires the expand
        // listener below.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener(){
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the search and reloads page 0 with no query.
                query = "";
                resetList();
                loadPage(0, query, null);

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                AppHelper.getInstance(getActivity()).hideKeyboard();

                // The submitted text becomes the active query, and the list restarts from page 0.
                query = newText;

                resetList();
                loadPage(0, query, null);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typed text is neither stored nor fetched until it is submitted.
                // Clearing the box returns early and keeps the previous query until the box is
                // collapsed or a new query is submitted.
                if(TextUtils.isEmpty(newText)) {
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment, container, false);
    }

    /**
     * The callback may be null. When it is given, its onSuccess and onFinish are called in that
     * order on the UI thread, and only after a successful response.
     */
    public void loadPage(Integer page, String query, final ProgressCallback<List<ProcessItem>> callback) {

        ((HistoryWorkflowManagementActivity)getActivity()).refreshTabCounts();

        // The spinner stays on until the API callback's onFinish turns it off.
        listView.setRefreshing(true);

        String startDate = null;
        String finishDate = null;

        // The stored filter is a JSON string with startDate and finishDate keys. If reading a key
        // fails, the values read before it are kept, so startDate can be set while finishDate
        // stays null.
        if(AuthRepository.getInstance(getContext()).getDateFilter() != null) {
            try {

                JSONObject obj = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
                startDate = obj.getString("startDate");
                finishDate = obj.getString("finishDate");

            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        // The null and 2 arguments are passed as they stand; the page number and the query come
        // from the caller.
        ProcessApi.getInstance(getActivity()).loadHistoryProcesses(page, query, null, startDate, finishDate, 2, new ProgressCallback<AllProcessItem>(getActivity()) {
            @Override
            public void onSuccess(AllProcessItem response) {
                // Returns early when the fragment is no longer attached, so no views are touched
                // after detach.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                totalCount = response.Count;

                // Turns the response into ProcessItem rows off the UI thread; only appendItems
                // touches the views.
                final List<ProcessItem> list = ProcessApi.getInstance(activity).collectProcessesType4(response);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendItems(list);

                        if (callback != null) {
                            callback.onSuccess(list);
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // Stops the spinner whether the request succeeded or not, as long as the fragment
                // is still attached.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                });
            }
        });
    }

    public class ProcessItemAdapter extends easyRegularAdapter<ProcessItem, ProcessItemAdapter.ItemViewHolder> {

        public ProcessItemAdapter(List<ProcessItem> items) {
            super(items);
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_management_tab_approved_list_fragment_list_item;
        }

        @Override
        protected ItemViewHolder newViewHolder(View view) {
            // Normal rows look up their views. Footer holders pass false and skip the lookups, so
            // their fields stay null.
            return new ItemViewHolder(view, true);
        }

        @Override
        public ItemViewHolder newFooterHolder(View view) {
            return new ItemViewHolder(view, false);
        }

        @Override
        protected void withBindHolder(ItemViewHolder holder, ProcessItem data, int position) {
            holder.titleView.setText(data.ProjectCaption);
            holder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(data.RequestDate));

            // At most four attributes are shown, and ICON entries are skipped without counting.
            // For example, [ICON, A, B, C, D, E] shows A to D.
            Integer count = 0;

            // Holders are recycled, so rows added for an earlier item must be removed first.
            holder.attributesContainer.removeAllViews();
            for (AttributeItem attribute : data.Attributes) {
                if (attribute.Name.equals("ICON")) {
                    continue;
                }

                if (count == 4) {
                    break;
                }

                TextView nameView = new TextView(getActivity());
                TextView valueView = new TextView(getActivity());

                float scale = getActivity().getResources().getDisplayMetrics().density;
                // Converts 100 dp to pixels with rounding: at density 2.0 this gives (int)(200.5)
                // = 200, a fixed column width for the names.
                int dpAsPixels = (int) (100*scale + 0.5f);

                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                nameView.setWidth(dpAsPixels);
                nameView.setText(attribute.Name);
                nameView.setTextColor(Color.parseColor("#CF8D05"));
                nameView.setSingleLine();
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String value = attribute.Value;
                // Only attributes flagged as dates go through normalizeDate; other values are
                // shown as received.
                if (attribute.IsDate) {
                    value = AppHelper.getInstance(getActivity()).normalizeDate(value);
                }

                valueView.setText(String.format(": %s", value));
                valueView.setTextColor(Color.parseColor("#424251"));
                valueView.setMaxLines(2);
                valueView.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout llH = new LinearLayout(getActivity());
                llH.setOrientation(LinearLayout.HORIZONTAL);
                llH.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Adds 7 px of bottom padding to separate the attribute lines.
                llH.setPadding(0, 0, 0, 7);

                llH.addView(nameView);
                llH.addView(valueView);

                holder.attributesContainer.addView(llH);

                count++;
            }
        }

        /**
         * Returns the adapter's source list, which is the fragment's items list.
         */
        public List<ProcessItem> getItems() {
            return source;
        }

        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView titleView;
            public TextView dateView;
            public LinearLayout attributesContainer;

            public ItemViewHolder(View itemView, boolean v) {
                super(itemView);
                if (v) {
                    titleView = itemView.findViewById(R.id.TxtProjectName);
                    dateView = itemView.findViewById(R.id.TxtProjectDate);
                    attributesContainer = itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts only the data rows in source.
            return source.size();
        }
    }

    /**
     * Sets loaded to false so the next loadData treats the list as not yet loaded, restarts paging
     * at page 0 and empties the shared items list through the adapter.
     */
    public void resetList() {
        loaded = false;
        pageIndex = 0;
        adapter.clearInternal(items);
    }
}
