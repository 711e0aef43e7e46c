/*
 * Shows one page-by-page list of history process items, with search, pull-to-refresh and a tap
 * that opens a quick view of an item. loadProcesses asks ProcessApi for one page using the current
 * search text and any stored date filter, and appendItems adds the results through the adapter and
 * advances the page counter. The fragment's items list is the list handed to the adapter, so
 * positions, counts and the end-of-list check all read the same list. Refresh, search submit and
 * search collapse each call resetList before reloading page zero, and loadData uses the loaded
 * flag to decide whether a first load or a reload is needed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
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

public class ApprovedListFragment extends BaseFragment {
    /**
     * Backs the adapter; click positions index into it directly, and its size is compared with
     * totalCount to stop load-more.
     */
    private final List<ProcessItem> items = new ArrayList<>();
    private UltimateRecyclerView listView;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Index of the next page to request: zero after resetList, and one higher after each append.
     */
    public Integer page = 0;
    /**
     * Total number of matching items reported by the last response, not the number held locally.
     */
    public Integer totalCount = 0;

    /**
     * Last submitted query, with empty meaning no search; refresh, load-more and the search view
     * restore in loadData all reuse it.
     */
    private String searchText = "";

    public ApprovedListAdapter adapter;
    /**
     * Guards loadData against starting a second first-page load; set before the delayed load
     * begins and cleared only by resetList.
     */
    public boolean loaded = false;
    /**
     * Runs on the UI thread after each successful page. totalCount is already updated from the
     * same response, so when 25 items are held and the total is 25, load-more is turned off. When
     * 20 are held and the total is 25, it is turned back on. Incrementing page here means the next
     * load-more asks for the following page.
     */
    private void appendItems(List<ProcessItem> items) {
        adapter.insert(items);

        if (this.items.size() >= this.totalCount) {
            this.listView.disableLoadmore();
        } else {
            this.listView.reenableLoadmore();
        }

        if (adapter.getItemCount() == 0) {
            this.listView.showEmptyView();
        } else {
            this.listView.hideEmptyView();
        }

        loaded = true;
        page++;
    }

    public static ApprovedListFragment newInstance() {
        return new ApprovedListFragment();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getView() is used, so this must run after onCreateView has returned the inflated layout.
        this.listView = getView().findViewById(R.id.ListViewWorkflowManagementApproves);
        this.listView.setHasFixedSize(false);
        this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // The clicked row position is used as the index into items, so the list and the
                // adapter must stay in step.
                ProcessItem item = items.get(position);

                Intent intent = new Intent(getActivity(), HistoryWorkflowQuickViewActivity.class);
                intent.putExtra("ProcessItem", new Gson().toJson(item));
                intent.putExtra("ProcessID", item.ProcessId);
                intent.putExtra("RequestID", item.RequestId);

                intent.putExtra("WorkflowItemType", 1);
                intent.putExtra("IsShowListing", true);
                intent.putExtra("ItemIndex", position);

                // Stores the host activity in the application's object store under this key.
                EbaApplication.putStoredObject("HistoryWorkflowManagementActivity", getActivity());

                new ActivityLauncher(getActivity(), intent, false, true, AppConstants.STATE_11).execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {}
        }));
        this.listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the shared refresh flag, empties the list and reloads page zero after a 100
                // ms delay. The callback then scrolls back to the top. It is invoked only on the
                // success path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // loadData reads this flag to clear the list on its next call.
                        AppConstants.refreshRequested = true;
                        resetList();
                        loadProcesses(0, searchText, new ProgressCallback<List<ProcessItem>>(getActivity()) {
                            @Override
                            public void onSuccess(List<ProcessItem> response) {}
                            @Override
                            public void onFinish() {
                                listView.mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }, 100);
            }
        });

        this.listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        this.listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the page field, which appendItems has already advanced past the
                        // last page received.
                        loadProcesses(page, searchText, null);
                    }
                }, 100);
            }
        });

        this.adapter = new ApprovedListAdapter(items);
        this.listView.setAdapter(this.adapter);

        // Keeps the empty view hidden until the first response; appendItems decides afterwards
        // whether to show it.
        this.listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment system attaches the returned
        // view.
        return (View) inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment, container, false);
    }

    /**
     * The page and searchText parameters shadow the fields of the same names, so the request uses
     * the values passed in. The callback, when given, is called with the new page and then
     * finished, only after the items are appended. The spinner is turned off in onFinish whether
     * or not data arrived.
     */
    public void loadProcesses(Integer page, String searchText, final ProgressCallback<List<ProcessItem>> callback) {
        // Requires the host activity to be HistoryWorkflowManagementActivity; the tab counts are
        // refreshed on every page load, including load-more.
        HistoryWorkflowManagementActivity activity = (HistoryWorkflowManagementActivity) getActivity();
        activity.refreshTabCounts();
        this.listView.setRefreshing(true);

        String startDate = null, finishDate = null;
        // The stored filter is a JSON object with startDate and finishDate. With no stored filter,
        // both dates stay null and are sent as null.
        String request = AuthRepository.getInstance(getContext()).getDateFilter();
        if (request != null) {
            try {
                JSONObject json = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
                startDate = json.getString("startDate");
                finishDate = json.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        ProcessApi.getInstance(getActivity()).loadHistoryProcesses(page, searchText, null, startDate, finishDate, 0, new ProgressCallback<AllProcessItem>(getActivity()) {
            @Override
            public void onSuccess(AllProcessItem response) {
                // A response that arrives after the fragment has lost its activity is dropped, so
                // no views are touched.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Set before the append is posted, so appendItems compares the item count with
                // this response's total.
                totalCount = response.Count;
                final List<ProcessItem> processes = ProcessApi.getInstance(activity).collectProcessesType1(response);

                // The append and the caller's callback are posted to the UI thread, because they
                // change the adapter and the list view.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendItems(processes);

                        if (callback != null) {
                            callback.onSuccess(processes);
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu before this tab inflates its own, so items are not
        // shown twice.
        menu.clear();

        inflater.inflate(R.menu.menu_history_management_tab, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        // The same SearchView instance is kept in the field and used later by loadData to restore
        // the query.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search drops the query and reloads the first page of the
                // unfiltered list.
                searchText = "";
                resetList();
                loadProcesses(0, searchText, null);

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the text in the box does not reset searchText. Typed text is only
                // stored and reloaded once it is submitted.
                if (TextUtils.isEmpty(query)) {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                AppHelper.getInstance(getActivity()).hideKeyboard();

                // The submitted text becomes the stored query, and the list is rebuilt from page
                // zero with it.
                searchText = query;

                resetList();
                loadProcesses(0, searchText, null);

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears the list through the adapter so the adapter is notified. Resetting loaded lets the
     * next loadData start a fresh first load.
     */
    public void resetList() {
        this.loaded = false;
        this.page = 0;
        this.adapter.clearInternal(this.items);
    }

    @Override
    public void loadData() {
        if (!loaded) {
            loaded = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProcesses(0, searchText, null);
                }
            }, 100);
        } else {
            // When loaded is already set and the flag is on, this clears the list; only the shown,
            // resumed tab loads the first page again at once.
            if (AppConstants.refreshRequested) {
                this.resetList();
                // A tab that is not resumed and visible is left empty with loaded false, so its
                // next loadData takes the first branch and loads page zero.
                if (isResumed() && getUserVisibleHint()) {
                    loaded = true;
                    loadProcesses(0, searchText, null);
                }
            }
        }

        HistoryWorkflowManagementActivity activity = (HistoryWorkflowManagementActivity) getActivity();
        // Only when this fragment is the selected tab's fragment is a non-empty stored query put
        // back into the expanded search view.
        boolean isFocused = activity.pagerAdapter.getFragment(activity.selectedTab) instanceof ApprovedListFragment;
        if (isFocused) {
            if (!TextUtils.isEmpty(searchText)) {
                // Posted to the search view so the expand and setQuery run on a later pass of the
                // UI thread rather than during this call.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        MenuItemCompat.expandActionView(searchMenuItem);
                        // Passing false fills the box without submitting, so no second reload is
                        // triggered.
                        searchView.setQuery(searchText, false);
                    }
                });
            }
        }
    }

    public class ApprovedListAdapter extends easyRegularAdapter<ProcessItem, ApprovedListAdapter.ApprovedViewHolder> {
        public ApprovedListAdapter(List<ProcessItem> items) {
            super(items);
        }

        @NonNull
        @Override
        protected ApprovedViewHolder newViewHolder(View view) {
            // true makes the holder look up the row's title, date and attribute views.
            return new ApprovedViewHolder(view, true);
        }
        @Override
        public ApprovedViewHolder newFooterHolder(View footerView) {
            // false skips the lookups, since the footer layout does not have them.
            return new ApprovedViewHolder(footerView, false);
        }

        @Override
        public int getItemCount() {
            return this.source.size();
        }

        public List<ProcessItem> getItems() {
            return this.source;
        }

        public void removeItem(int position) {
            removeInternal(items, position);
        }

        /**
         * Fills the date, title and up to four attribute rows. Rows from a previous bind are
         * removed first, because recycled holders would otherwise keep them.
         */
        @Override
        protected void withBindHolder(@NonNull ApprovedViewHolder holder, @NonNull ProcessItem data, int position) {
            holder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(data.RequestDate));
            holder.titleView.setText(data.ProjectCaption);

            Integer showCount = 0;
            holder.attributeContainer.removeAllViews();
            for (AttributeItem attributeItem : data.Attributes) {
                // ICON entries are skipped before the limit check, so they do not count. With
                // attributes ICON, A, B, C, D and E, rows A to D are shown and E is dropped.
                if (attributeItem.Name.equals(("ICON"))) {
                    continue;
                }

                if (showCount == 4) {
                    break;
                }

                TextView textView1 = new TextView(getActivity());
                TextView textView2 = new TextView(getActivity());

                // Converts 100 dp to pixels, rounded to the nearest pixel: at density 2.0 this
                // gives 200.5, stored as 200. The fixed width lines up the name column across
                // rows.
                final int width = (int)(100 * (getActivity().getResources().getDisplayMetrics().density) + 0.5f);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView1.setWidth(width);
                textView1.setText(attributeItem.Name);
                textView1.setTextColor(Color.parseColor("#CF8D05"));
                textView1.setSingleLine();
                textView1.setEllipsize(TextUtils.TruncateAt.END);

                String _s = attributeItem.Value;
                // Only values flagged as dates go through normalizeDate; all other values are
                // shown as they are.
                if (attributeItem.IsDate) {
                    _s = AppHelper.getInstance(getActivity()).normalizeDate(attributeItem.Value);
                }

                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The value gets a ": " prefix and is limited to two lines with an ellipsis, while
                // the name stays on one line.
                textView2.setText(String.format(": %s", _s));
                textView2.setTextColor(Color.parseColor("#424251"));
                textView2.setMaxLines(2);
                textView2.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setPadding(0, 0, 0, 7);
                linearLayout.addView(textView1);
                linearLayout.addView(textView2);

                holder.attributeContainer.addView(linearLayout);

                showCount++;
            }
        }

        @Override
        protected int getNormalLayoutResId() {
            // Layout inflated for normal item rows; newViewHolder receives views built from it.
            return R.layout.workflow_management_tab_approved_list_fragment_list_item;
        }

        public class ApprovedViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView titleView;
            public TextView dateView;
            public LinearLayout attributeContainer;

            public ApprovedViewHolder(View itemView, boolean isItem) {
                super(itemView);

                // Footer holders have none of the item views
                if (isItem) {
                    this.titleView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    this.dateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    this.attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }
    }
}
