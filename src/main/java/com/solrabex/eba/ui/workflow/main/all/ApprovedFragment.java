/*
 * Shows approved workflow processes as a paged list inside WorkflowManagementActivity's tabs, with
 * the search done by the server. Every fetch here goes through loadPage, which records the query,
 * tags the request with the current generation and, on success, hands the rows to showItems.
 * showItems replaces the list for a first page or appends during load-more, then advances page.
 * clearItems resets page, loaded and loadingMore and raises generation, so replies to earlier
 * requests are dropped. Swipe refresh, search submit, search collapse, reload and the first
 * loadData call all request page 0, while load-more reuses loadedQuery with the next page.
 */
package com.solrabex.eba.ui.workflow.main.all;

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
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;

import java.util.ArrayList;
import java.util.List;

public class ApprovedFragment extends BaseFragment {

    /**
     * Rows given to the adapter and read by the click handlers. A click position indexes this list
     * directly, and showItems compares its size with totalCount.
     */
    private final List<ProcessItem> items = new ArrayList<>();
    /**
     * True once a first load has been scheduled or a page shown. loadData starts a fetch while it
     * is false, and clearItems sets it back to false.
     */
    public boolean loaded = false;
    /**
     * Index of the next page to request. clearItems resets it to 0 and showItems increments it
     * after each shown page, so once page 0 is shown load-more asks for page 1.
     */
    public Integer page = 0;
    /**
     * Row total reported by the server (result.Count) for the latest shown reply. It is compared
     * with the list size to keep load-more on or turn it off.
     */
    public Integer totalCount = 0;
    public ApprovedAdapter adapter;
    private UltimateRecyclerView listView;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Text typed or submitted in the search box, where empty means unfiltered. It is kept across
     * tab switches so loadData can put it back into the search view.
     */
    private String query = "";

    /**
     * Set by loadNextPage and cleared by showItems and clearItems. While it is true, showItems
     * appends instead of replacing.
     */
    private boolean loadingMore = false;

    /**
     * Raised by clearItems. A response to a request made before the last clear is not shown.
     */
    private int generation = 0;

    /**
     * The query of the last requested page. Load-more requests further pages of this query.
     */
    private String loadedQuery = "";

    public ApprovedFragment() {
    }

    public static ApprovedFragment newInstance() {
        ApprovedFragment fragment = new ApprovedFragment();
        return fragment;
    }

    /**
     * Sets AppConstants.refreshRequested, clears the list and reloads page 0 with the current query. The
     * scroll to the top happens only on success.
     */
    private void refresh() {
        // The no-argument Handler posts to the current thread's looper. refreshRequested is set
        // inside the runnable, so it changes only when the delayed work runs.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                AppConstants.refreshRequested = true;

                                clearItems();
                                loadPage(0, query, new ProgressCallback<List<ProcessItem>>(getActivity()) {

                                    @Override
                                    public void onSuccess(List<ProcessItem> result) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        // Returns to the top of the freshly replaced first page.
                                        listView.mRecyclerView.scrollToPosition(0);
                                    }
                                });
                            }
                        },
                        100);
    }

    /**
     * Called by the list's load-more listener, and defers loadNextPage by 100 ms.
     */
    private void loadMore(int numberOfItems, int numberBeforeMore) {
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 100);
    }

    /**
     * Pages loadedQuery rather than query, so text typed but not yet submitted does not change the
     * results being paged.
     */
    private void loadNextPage() {
        loadingMore = true;
        loadPage(page, loadedQuery, null);
    }

    private void loadFirstPage() {
        loadPage(0, query, null);
    }

    /**
     * Runs on the UI thread after loadPage's generation check. It first replaces or appends, then
     * updates load-more and the empty view, and last updates the counters.
     */
    private void showItems(List<ProcessItem> data) {
        // A first-page reply replaces what is shown, while a load-more reply (loadingMore true)
        // keeps the existing rows.
        if (!loadingMore)
            adapter.clear2();

        adapter.insert(data);

        // Example: with totalCount 45 and 40 rows shown, load-more stays enabled, and once 45 are
        // shown it is disabled. With totalCount 0 and no rows, 0 >= 0 disables it and the empty
        // view shows.
        if (this.items.size() >= totalCount)
            listView.disableLoadmore();
        else
            listView.reenableLoadmore();

        if (adapter.getItemCount() == 0)
            listView.showEmptyView();
        else
            listView.hideEmptyView();

        loaded = true;
        // page is bumped only here, after a page is displayed. A dropped or failed reply leaves
        // page unchanged, so load-more asks again for the same page.
        page++;

        loadingMore = false;
    }

    /**
     * With clearItems true the list is emptied at once. With false the old rows stay visible until
     * the reply, and showItems still replaces them when loadingMore is false.
     */
    public void reload(boolean clearItems) {
        if (clearItems)
            clearItems();

        loadPage(0, query, null);
    }

    /**
     * Raising generation makes loadPage's UI callback ignore replies to any request sent before
     * this call.
     */
    public void clearItems() {
        loaded = false;
        page = 0;
        loadingMore = false;
        generation++;
        adapter.clearInternal(items);
    }

    @Override
    public void loadData() {
        // The first call fetches page 0 after 100 ms. A later call with AppConstants.refreshRequested set
        // clears the list; the shown, resumed tab reloads at once, otherwise the next call loads.
        if (!loaded) {
            // Set before scheduling, so repeated loadData calls within the 100 ms delay do not
            // schedule a second fetch.
            loaded = true;

            new Handler()
                    .postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         loadFirstPage();
                                     }
                                 },
                            100);
        } else if (AppConstants.refreshRequested) {
            clearItems();
            // Only a tab that is resumed and shown to the user fetches now. Otherwise loaded stays
            // false from clearItems, and the next loadData call takes the first branch.
            if (isResumed() && getUserVisibleHint()) {
                // clearItems just reset loaded, so it is set again to record that this fetch has
                // started.
                loaded = true;
                loadFirstPage();
            }
        }

        // fix search view
        WorkflowManagementActivity currentActivity = (WorkflowManagementActivity) getActivity();
        // The cast requires the host to be WorkflowManagementActivity. The fragment at selectedTab
        // tells whether this tab is the one on screen.
        Fragment currentFragment = currentActivity.tabPagerAdapter.getFragment(currentActivity.selectedTab);

        // Re-expands the search item and restores the saved query only when this tab is current.
        // setQuery with submit false only fills the box, so no request is sent.
        if (currentFragment instanceof ApprovedFragment && !TextUtils.isEmpty(query)) {
            searchView.post(new Runnable() {
                public void run() {
                    MenuItemCompat.expandActionView(searchItem);
                    searchView.setQuery(query, false);
                }
            });
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getView() is non-null only after onCreateView has returned the inflated layout, so
        // initViews must run after it.
        listView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementApproves);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // One touch listener handles both tap and long press, and the position it reports is used
        // directly as an index into items.
        listView.mRecyclerView
                .addOnItemTouchListener(
                        new ItemTouchListenerAdapter(
                                listView.mRecyclerView,
                                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {

                                    @Override
                                    public void onItemClick(RecyclerView parent, View view, int position) {
                                        ProcessItem item = items.get(position);

                                        // The quick view receives the whole row as Gson JSON plus
                                        // its ids, a WorkflowItemType of 1, the listing flag and
                                        // the row's index.
                                        Intent quickIntent = new Intent(getActivity(), WorkflowQuickViewActivity.class);

                                        quickIntent.putExtra("ProcessItem", new Gson().toJson(item));
                                        quickIntent.putExtra("ProcessID", item.ProcessId);
                                        quickIntent.putExtra("RequestID", item.RequestId);
                                        quickIntent.putExtra("WorkflowItemType", 1);
                                        quickIntent.putExtra("IsShowListing", true);
                                        quickIntent.putExtra("ItemIndex", position);

                                        // Only the tap path stores the host activity in
                                        // EbaApplication; the long-press path does not.
                                        EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());
                                        ActivityLauncher quickLauncher = new ActivityLauncher(
                                                getActivity(),
                                                quickIntent,
                                                false,
                                                true,
                                                AppConstants.STATE_7);
                                        quickLauncher.execute();
                                    }

                                    @Override
                                    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
                                        // A long press skips the quick view and opens the detail
                                        // screen on its first tab (SelectedTab 0), with the same
                                        // JSON and ids.
                                        ProcessItem item = items.get(position);

                                        Intent detailIntent = new Intent(getActivity(), WorkflowDetailActivity.class);
                                        detailIntent.putExtra("ProcessItem", new Gson().toJson(item));
                                        detailIntent.putExtra("ProcessID", item.ProcessId);
                                        detailIntent.putExtra("RequestID", item.RequestId);
                                        detailIntent.putExtra("SelectedTab", 0);

                                        ActivityLauncher detailLauncher = new ActivityLauncher(
                                                getActivity(),
                                                detailIntent,
                                                false,
                                                true,
                                                AppConstants.STATE_7);
                                        detailLauncher.execute();
                                    }
                                }));

        // Pull-to-refresh goes through refresh(), which clears the list and reloads page 0.
        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Layout shown at the bottom while a further page loads. The listener below forwards to
        // loadMore.
        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(final int itemsCount, final int maxLastVisiblePosition) {
                ApprovedFragment.this.loadMore(itemsCount, maxLastVisiblePosition);
            }
        });

        // The adapter is built over the fragment's own items list, which the click handlers and
        // showItems also read.
        adapter = new ApprovedAdapter(items);
        listView.setAdapter(adapter);

        // The empty view stays hidden until the first reply decides between rows and the empty
        // view.
        listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.workflow_management_tab_approved_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared first, so menu entries left by another tab's fragment do not remain beside this
        // tab's search item.
        menu.clear();

        inflater.inflate(R.menu.menu_workflow_management_tab_approve, menu);

        searchItem = menu.findItem(R.id.action_search);
        // The SearchView is the inflated item's action view. Its hint is looked up through
        // LanguageManager with the given fallback text.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

        // COLLAPSE_ACTION_VIEW makes the item expand into the search view and collapse again,
        // which drives the expand listener below.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Collapsing drops the query and reloads page 0 unfiltered. Returning true
                        // lets the collapse go ahead.
                        query = "";
                        clearItems();
                        loadPage(0, query, null);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;
                    }
                });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A non-empty text change only stores the query and does not load. Loading happens on
            // submit.
            @Override
            public boolean onQueryTextChange(String query) {
                // Empty text returns false without touching the stored query. The query is only
                // cleared by a collapse or by submitting empty text.
                if (TextUtils.isEmpty(query)) {
                    return false;
                } else {
                    ApprovedFragment.this.query = query;
                    return true;
                }
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A submit hides the keyboard, clears the list and requests page 0 filtered by the
                // server. There is no minimum length, so an empty text loads the unfiltered list.
                AppHelper.getInstance(getActivity()).hideKeyboard();

                // Stored before loadPage runs, so loadPage records it as loadedQuery and later
                // pages follow it.
                query = newText;
                clearItems();
                loadPage(0, query, null);

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides any progress dialog still shown through AppHelper before the fragment is torn
        // down.
        AppHelper.getInstance(getActivity()).dismissProgress();
        super.onDestroy();
    }

    /**
     * page and query are passed to ProcessApi unchanged. callback2 may be null; when given, it is
     * called only after a reply that passes the generation check, with onSuccess and then
     * onFinish.
     */
    public void loadPage(final Integer page, final String query, final ProgressCallback<List<ProcessItem>> callback2) {
        ((WorkflowManagementActivity) getActivity()).loadTabCounts();
        // Recorded when the request is made, so loadNextPage pages the latest requested query even
        // if query changes afterwards.
        loadedQuery = query;
        // Snapshot of generation, compared on the UI thread below to drop replies that arrive
        // after a clearItems call.
        final int requestGeneration = generation;

        // Turns the spinner on; onFinish turns it off on the UI thread.
        listView.setRefreshing(true);
        ProcessApi
                .getInstance(getActivity())
                .loadApprovalTab(
                        page,
                        query,
                        new ProgressCallback<AllProcessItem>(getActivity()) {
                            @Override
                            public void onFinish() {
                                // getActivity() returns null once the fragment is detached, and
                                // the reply is then ignored.
                                final Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setRefreshing(false);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final AllProcessItem result) {
                                final Activity activity = getActivity();
                                if (activity == null)
                                    return;

                                // collectProcessesType1 turns the response into rows before the
                                // switch to the UI thread.
                                final List<ProcessItem> items = ProcessApi
                                        .getInstance(activity)
                                        .collectProcessesType1(result);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a search submitted while page 0 of the old
                                        // query is pending raises generation from 3 to 4. The old
                                        // reply, tagged 3, is then dropped and only the new one is
                                        // shown.
                                        if (requestGeneration != generation)
                                            return;

                                        // Written on the UI thread, before showItems reads it.
                                        totalCount = result.Count;
                                        showItems(items);

                                        if (callback2 != null) {
                                            callback2.onSuccess(items);
                                            callback2.onFinish();
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Row adapter over ProcessItem. Each row shows the project caption, the request date and up to
     * four attributes.
     */
    public class ApprovedAdapter extends easyRegularAdapter<ProcessItem, ApprovedAdapter.ApprovedViewHolder> {

        public ApprovedAdapter(List<ProcessItem> data) {
            super(data);
        }

        @Override
        public ApprovedViewHolder newFooterHolder(View view) {
            // Footer holders are built with setActions false, so their row view fields stay null.
            return new ApprovedViewHolder(view, false);
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_management_tab_approved_list_fragment_list_item;
        }

        @Override
        protected ApprovedViewHolder newViewHolder(View view) {
            return new ApprovedViewHolder(view, true);
        }

        @Override
        protected void withBindHolder(final ApprovedViewHolder holder, final ProcessItem data, final int position) {
            holder.titleView.setText(data.ProjectCaption);
            // Date strings are passed through AppHelper.normalizeDate before display.
            holder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(data.RequestDate));

            // Counts the attributes actually added, not those seen, so skipped ICON entries do not
            // use up one of the four slots.
            final Integer[] itemCount = {0};

            // Holders are recycled, so the views added for a previous row must be removed before
            // this row's attributes go in.
            holder.attributeContainer.removeAllViews();
            for (AttributeItem item : data.Attributes) {
                // Attributes named ICON are never shown as text.
                if (item.Name.equals("ICON"))
                    continue;

                // at most four attributes are shown per item
                if (itemCount[0] == 4)
                    break;

                TextView nameView = new TextView(getActivity());
                TextView valueView = new TextView(getActivity());

                // Converts 100 dp to pixels, rounded to the nearest pixel, as a fixed name-column
                // width. At density 2.0, 100 * 2.0 + 0.5 = 200.5 is cast to 200 px; at density 1.5
                // the result is 150 px.
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                final int width = ((int) (100 * scale + 0.5f));

                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                nameView.setWidth(width);
                nameView.setText(item.Name);
                nameView.setTextColor(Color.parseColor("#CF8D05"));
                nameView.setSingleLine();
                nameView.setEllipsize(TextUtils.TruncateAt.END);

                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String value;

                // Values flagged IsDate are normalized like the request date; other values are
                // shown as they are.
                if (item.IsDate) {
                    value = AppHelper.getInstance(getActivity()).normalizeDate(item.Value);
                } else {
                    value = item.Value;
                }

                // The value is prefixed with ": " so the row reads as name: value, and it is
                // capped at two lines.
                valueView.setText(String.format(": %s", value));
                valueView.setTextColor(Color.parseColor("#424251"));
                valueView.setMaxLines(2);
                valueView.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout subContainer = new LinearLayout(getActivity());
                subContainer.setOrientation(LinearLayout.HORIZONTAL);
                subContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A 7 px bottom padding separates consecutive attribute rows.
                subContainer.setPadding(0, 0, 0, 7);
                subContainer.addView(nameView);
                subContainer.addView(valueView);

                holder.attributeContainer.addView(subContainer);
                itemCount[0]++;
            }
        }

        @Override
        public int getItemCount() {
            // Overridden to count source rows alone.
            return source.size();
        }

        public List<ProcessItem> getItems() {
            return source;
        }

        /**
         * Empties the adapter's source and redraws every row. showItems uses it to replace the
         * list for a first page.
         */
        public void clear2() {
            getItems().clear();
            notifyDataSetChanged();
        }

        public void removeItem(int position) {
            // Removes the row at position from the fragment's items through removeInternal.
            removeInternal(ApprovedFragment.this.items, position);
        }

        public class ApprovedViewHolder extends UltimateRecyclerviewViewHolder {

            public TextView titleView;
            public TextView dateView;
            public LinearLayout attributeContainer;

            /**
             * With setActions false (footer holders), titleView, dateView and attributeContainer
             * stay null.
             */
            public ApprovedViewHolder(final View itemView, boolean setActions) {
                super(itemView);

                if (setActions) {
                    titleView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    dateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }
    }
}
