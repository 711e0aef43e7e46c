/*
 * Shows a paged, searchable list of history process items in a recycler with pull-to-refresh and
 * load-more. loadProcesses fetches each page through ProcessApi.loadHistoryProcesses, passing the
 * search text and the stored date filter. addItems then appends the page on the UI thread,
 * advances pageIndex, and turns load-more off once the shared items list reaches totalCount.
 * resetList clears the list and the paging state, and refresh, search submit, search collapse and
 * pull-to-refresh each reload from page 0 after it. RowClickListener and DeleteConfirmListener
 * read the same items list by adapter position.
 */
package com.solrabex.eba.ui.history.main.approved2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadData and loadProcesses cast getActivity() to HistoryWorkflowManagementActivity, so this
 * fragment must be hosted by that activity.
 */
public class NotificationListFragment extends BaseFragment {

    private UltimateRecyclerView listView;
    public ProcessAdapter adapter;

    /**
     * The same list is handed to ProcessAdapter as its source, so adapter inserts and clears show
     * up here; row listeners index into it by position.
     */
    final List<ProcessItem> items = new ArrayList<>();

    /**
     * loaded marks that a load has started since the last reset; pageIndex is the next page to
     * request, bumped by addItems after each appended page; totalCount is the total from the last
     * reply.
     */
    public boolean loaded = false;
    public Integer pageIndex = 0;
    public Integer totalCount = 0;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Last submitted query; empty means no filter. It survives tab switches so loadData can put it
     * back into the search field.
     */
    private String searchText = "";

    public NotificationListFragment() {
    }

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item is installed.
        setHasOptionsMenu(true);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = getView().findViewById(R.id.ListViewWorkflowManagementNotifications);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Taps and long presses on rows are routed to RowClickListener, which reads this
        // fragment's items by the touched position.
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView, new RowClickListener(this)));

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pull-to-refresh path sets the shared flag, clears the list, and then
                        // requests pageIndex, which resetList has just set to 0. The scroll to the
                        // top runs in the callback's onFinish. loadProcesses calls that only after
                        // a successful page has been appended, so it never runs on failure.
                        AppConstants.refreshRequested = true;
                        resetList();
                        loadProcesses(pageIndex, searchText, new ProgressCallback<List<ProcessItem>>(getActivity()) {
                            @Override
                            public void onFinish() {
                                listView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> roles) {

                            }
                        });
                    }
                }, 100);
            }
        };
        listView.setDefaultOnRefreshListener(refreshListener);

        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        UltimateRecyclerView.OnLoadMoreListener listener = new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Requests the page at pageIndex, which addItems has already moved past
                        // the last appended page; for example, after pages 0 and 1 have arrived it
                        // asks for page 2.
                        loadProcesses(pageIndex, searchText, null);
                    }
                }, 100);
            }
        };
        listView.setOnLoadMoreListener(listener);

        // The list starts with no empty view; it is shown only after a reply leaves the adapter
        // with zero items.
        adapter = new ProcessAdapter(items);
        listView.setAdapter(adapter);
        listView.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        // The first call loads page 0. Later calls clear the list when AppConstants.refreshRequested is
        // set; the shown, resumed tab then loads page 0 at once. Otherwise, because resetList sets
        // loaded to false, the next call loads page 0 again.
        if (!loaded) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProcesses(0, searchText, null);
                }
            }, 100);
        } else if (AppConstants.refreshRequested) {
            resetList();
            if (isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadProcesses(0, searchText, null);
            }
        }

        // The search field is restored only when the selected tab's fragment is a
        // NotificationListFragment. searchText can only become non-empty through a submit on
        // searchView, so searchView is already set whenever it is used here.
        HistoryWorkflowManagementActivity act = ((HistoryWorkflowManagementActivity) getActivity());
        if (act.pagerAdapter.getFragment(act.selectedTab) instanceof NotificationListFragment) {
            if (!TextUtils.isEmpty(searchText)) {
                // Restore the search field with the last query when this tab is shown again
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu before this tab's menu is inflated, so entries are
        // not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_history_management_tab, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
        // Showing the search as a collapsible action view is what makes expand and collapse reach
        // the listener below.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem itemBaseDTO) {
                // Collapsing the search drops the filter and reloads page 0 unfiltered; returning
                // true lets the collapse go ahead.
                searchText = "";
                resetList();
                loadProcesses(0, searchText, null);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem itemBaseDTO) {
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit hides the keyboard, stores the query, and starts over from page 0 with
                // it.
                AppHelper.getInstance(getActivity()).hideKeyboard();
                searchText = query;
                resetList();
                loadProcesses(0, searchText, null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty field returns false and keeps the previous searchText, so clearing the
                // text does not clear the filter. Typed text is only stored and searched once it
                // is submitted.
                if (TextUtils.isEmpty(newText)) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment, container, false);
    }

    /**
     * Appends one page and decides whether more can be loaded. For example, with totalCount 25 and
     * pages of 10, sizes 10 and 20 keep load-more on, and size 25 turns it off. The empty view
     * follows the adapter count. Incrementing pageIndex after each page lets the next load-more
     * ask for the following page.
     */
    private void addItems(List<ProcessItem> list) {
        adapter.insert(list);
        if (items.size() >= totalCount) {
            listView.disableLoadmore();
        } else {
            listView.reenableLoadmore();
        }
        if (adapter.getItemCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
        loaded = true;
        pageIndex++;
    }

    /**
     * The pageIndex and searchText parameters hide the fields of the same names, so the request
     * uses the arguments as given. The host's tab counts are refreshed and the spinner is started
     * before each request.
     */
    public void loadProcesses(Integer pageIndex, String searchText, final ProgressCallback<List<ProcessItem>> callback) {
        ((HistoryWorkflowManagementActivity) getActivity()).refreshTabCounts();
        listView.setRefreshing(true);

        String startingDate = null;
        String endDate = null;
        // The stored date filter is a JSON object with "startDate" and "finishDate"
        if (AuthRepository.getInstance(getContext()).getDateFilter() != null) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
                startingDate = obj.getString("startDate");
                endDate = obj.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        ProcessApi.getInstance(getActivity()).loadHistoryProcesses(pageIndex, searchText, null, startingDate, endDate, 1, new ProgressCallback<AllProcessItem>(getActivity()) {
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

            @Override
            public void onSuccess(AllProcessItem roles) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // totalCount is set on the callback's thread before the append is posted, so
                // addItems compares against the new total. The caller's onSuccess and onFinish run
                // only on this path, after the page has been added.
                totalCount = roles.Count;
                final List<ProcessItem> processes = ProcessApi.getInstance(activity).collectProcessesType2(roles);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addItems(processes);

                        if (callback != null) {
                            callback.onSuccess(processes);
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * With reset, the list and paging state are cleared first; without it, page 0 is requested and
     * its items are appended after the ones already shown.
     */
    public void refresh(boolean reset) {
        if (reset) {
            resetList();
        }
        loadProcesses(0, searchText, null);
    }

    /**
     * Setting loaded to false makes the next loadData start a fresh page-0 load; clearInternal
     * empties items through the adapter.
     */
    public void resetList() {
        loaded = false;
        pageIndex = 0;
        adapter.clearInternal(items);
    }

    /**
     * Binds each ProcessItem to a row layout; footers are built with isItem false, so their view
     * fields stay null.
     */
    public class ProcessAdapter extends easyRegularAdapter<ProcessItem, ProcessAdapter.ItemViewHolder> {

        public List<ProcessItem> getItems() {
            return source;
        }

        public ProcessAdapter(List<ProcessItem> list) {
            super(list);
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_management_tab_notification_list_fragment_list_item;
        }

        @Override
        protected ItemViewHolder newViewHolder(View view) {
            return new ItemViewHolder(view, true);
        }

        @Override
        public ItemViewHolder newFooterHolder(View view) {
            return new ItemViewHolder(view, false);
        }

        /**
         * Holders are recycled, so the attribute rows are removed and rebuilt on every bind.
         */
        @Override
        protected void withBindHolder(ProcessAdapter.ItemViewHolder holder, ProcessItem item, int position) {
            holder.projectNameView.setText(item.ProjectName);
            holder.requestDateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(item.RequestDate));
            holder.attributeContainer.removeAllViews();

            holder.attributeContainer.removeAllViews();
            Integer count = 0;
            // IsSeen false gives the notification drawables and bold text, and true gives the
            // sub-item drawable and normal text. A null IsSeen sets nothing, so the row keeps
            // whatever styling the recycled holder had.
            if (item.IsSeen != null) {
                boolean unseen = item.IsSeen.equals(Boolean.FALSE);
                holder.bigIconView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), unseen ? R.drawable.workflow_notification_list_item_round_corners : R.drawable.workflow_message_list_sub_item_round_corners));
                holder.smallIconView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), unseen ? R.drawable.workflow_notification_list_item_small_icon : R.drawable.workflow_message_list_sub_item_round_corners));
                holder.projectNameView.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
                holder.requestDateView.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
            }
            // Attributes named "ICON" are skipped, and at most four others are shown. count grows
            // only for shown ones, so [ICON, A, B, C, D, E] shows A to D and stops at E.
            for (AttributeItem attr : item.Attributes) {
                if (attr.Name.equals("ICON"))
                    continue;
                if (count == 4)
                    break;

                TextView lbl = new TextView(getActivity());
                TextView val = new TextView(getActivity());

                float dp = 100f;
                Resources r = getActivity().getResources();
                // Converts 100 dp to pixels with rounding to give every label the same width so
                // values line up. For example, density 2.0 gives 200.5, which becomes 200, and
                // density 1.5 gives 150.
                int px = (int) (r.getDisplayMetrics().density * dp + 0.5f);

                lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                lbl.setWidth(px);
                lbl.setText(attr.Name);
                lbl.setTextColor(Color.parseColor("#CF8D05"));
                lbl.setSingleLine();
                lbl.setEllipsize(TextUtils.TruncateAt.END);

                val.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String text = attr.Value;
                if (attr.IsDate) {
                    text = AppHelper.getInstance(getActivity()).normalizeDate(text);
                }
                // Date attributes are normalized first; every value is shown after a ": " prefix
                // next to its label.
                val.setText(String.format(": %s", text));
                val.setTextColor(Color.parseColor("#424251"));
                val.setMaxLines(2);
                val.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout reqLine = new LinearLayout(getActivity());
                reqLine.setOrientation(LinearLayout.HORIZONTAL);
                reqLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                reqLine.setPadding(0, 0, 0, 7);

                reqLine.addView(lbl);
                reqLine.addView(val);

                holder.attributeContainer.addView(reqLine);

                // The row's backgrounds are set before the loop; unseen items get bold attribute
                // texts here and seen items plain ones. A null IsSeen changes nothing.
                if (item.IsSeen != null) {
                    if (item.IsSeen.equals(Boolean.FALSE)) {
                        lbl.setTypeface(null, Typeface.BOLD);
                        val.setTypeface(null, Typeface.BOLD);
                    } else {
                        lbl.setTypeface(null, Typeface.NORMAL);
                        val.setTypeface(null, Typeface.NORMAL);
                    }
                }

                count++;
            }
        }

        @Override
        public int getItemCount() {
            return source.size();
        }

        /**
         * The view fields are looked up only for item rows; for footers they remain null.
         */
        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView projectNameView;
            public TextView requestDateView;
            public LinearLayout attributeContainer;
            public RelativeLayout bigIconView;
            public RelativeLayout smallIconView;

            public ItemViewHolder(View itemView, boolean isItem) {
                super(itemView);
                if (isItem) {
                    this.projectNameView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    this.requestDateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    this.attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    this.bigIconView = (RelativeLayout) itemView.findViewById(R.id.PnlBigIcon);
                    this.smallIconView = (RelativeLayout) itemView.findViewById(R.id.PnlSmallIcon);
                }
            }
        }
    }
}
