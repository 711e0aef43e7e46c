/*
 * Shows a combined list of approval, notification and message rows in a pull-to-refresh, load-more
 * recycler, with search from the action bar and quick-view or detail screens opened by tap or long
 * press. Rows flow from ProcessApi.loadMainListWithDelegation through loadPage into addItems,
 * which writes into the items list that the fragment and ItemAdapter share, so recycler positions
 * in the click handlers index the same rows the adapter draws. When the server version enables
 * local paging, each response goes through takePage, which sorts rows newest first, shows 20 and
 * buffers the rest in pendingItems for loadNextPage. The fields page, totalCount, loaded,
 * loadingMore, loadedCount and pendingItems are shared state updated from UI-thread callbacks.
 * initViews must run before any load, because addItems uses listView and adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.solrabex.eba.restApi.models.AllMainListItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.MainListItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The host activity must be a WorkflowManagementActivity, since onCreate, loadPage and loadData
 * cast getActivity() to it.
 */
public class WorkflowAllFragment extends BaseFragment {
    private UltimateRecyclerView listView;
    /**
     * Built in initViews over the same list object as items, so adapter inserts and removals are
     * visible through items.
     */
    public ItemAdapter adapter;
    /**
     * page is the next page number: clearItems resets it to 0 and each addItems call adds 1.
     * totalCount holds Count from the latest server response and caps load-more in addItems.
     */
    public Integer page, totalCount;
    /**
     * Row source for the click handlers and indexOfItem; because ItemAdapter holds this same list,
     * a position from the recycler indexes it directly.
     */
    public List<MainListItem> items;
    /**
     * Set before the first delayed load in loadData so a repeat call does not schedule another;
     * cleared by clearItems and set again by addItems.
     */
    public boolean loaded = false;
    private WorkflowManagementActivity activity;
    /**
     * Rows fetched in local-paging mode but not yet shown, kept sorted newest first; takePage and
     * loadNextPage release them 20 at a time.
     */
    private List<MainListItem> pendingItems;
    /**
     * Running total of rows received from the server since refreshData last reset it; loadNextPage
     * compares it with totalCount to choose between serving pendingItems and fetching another
     * page.
     */
    private int loadedCount;
    /**
     * Current search text, where empty means no filter; changed only by the search listeners,
     * which refetch page 0 on submit and on collapse.
     */
    private String query;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Set in onCreate from the server version; decides whether loadPage shows a response as
     * received or routes it through takePage.
     */
    private Boolean pagingEnabled;

    /**
     * True from loadNextPage until the next addItems, telling addItems to append to the list
     * instead of replacing it.
     */
    private boolean loadingMore;

    /**
     * Public no-argument constructor, as Android needs to recreate fragments; starts with an empty
     * list, page 0, an empty query and local paging off.
     */
    public WorkflowAllFragment() {
        items = new ArrayList<MainListItem>();
        page = 0;
        totalCount = 0;
        pendingItems = new ArrayList<MainListItem>();
        loadedCount = 0;
        query = "";
        pagingEnabled = false;
        loadingMore = false;
    }

    public static WorkflowAllFragment newInstance() {
        WorkflowAllFragment fragment;
        fragment  = new WorkflowAllFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the host activity for the delete callback in showConfirm; the cast fails if the
        // host is any other activity type.
        activity = (WorkflowManagementActivity)this.getActivity();

        // Needed for onCreateOptionsMenu to be called, which is where the search view is built.
        setHasOptionsMenu(true);

        // Local paging is only used for 6.7.x versions with x above 97
        try {
            // A version code with fewer than three dot-separated parts makes nextToken throw, and
            // a non-numeric third part makes Integer.valueOf throw; both land in the catch and
            // leave paging off. For example 6.7.98 turns paging on, while 6.7.97 and 6.8.100 do
            // not.
            StringTokenizer tokenizer = new StringTokenizer(AuthRepository.getInstance(this.getActivity()).getVersionCode(), ".");
            String v1 = tokenizer.nextToken();
            String v2 = tokenizer.nextToken();
            int v3 = Integer.valueOf(tokenizer.nextToken()).intValue();

            if (v1.equals("6") && v2.equals("7") && v3 > 97)
                pagingEnabled = true;
        }
        catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getView() must already return the inflated layout, so this has to run after
        // onCreateView.
        listView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementAll);
        listView.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        listView.setLayoutManager(llm);

        // A tap opens a quick view or detail screen; a long press opens the detail screen or, for
        // notifications, an action dialog.
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    // OnClick Listener
                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, final int position) {
                        // The recycler position indexes items directly because the adapter draws
                        // from that same list.
                        MainListItem item = items.get(position);

                        // Type 1 is an approval, 2 a notification and 3 a message, matching
                        // ItemAdapter.getEnumFromPosition; any other type ignores the tap.
                        switch (item.Type) {
                            case 1:
                                Intent itemIntent = new Intent(getActivity(), WorkflowQuickViewActivity.class);
                                // The quick view receives the process item as Gson JSON plus its
                                // ids, its type and ItemIndex, which is its position among
                                // approval and notification rows only.
                                itemIntent.putExtra("ProcessItem", new Gson().toJson(item.Approve));
                                itemIntent.putExtra("ProcessID", item.Approve.ProcessId);
                                itemIntent.putExtra("RequestID", item.Approve.RequestId);
                                itemIntent.putExtra("WorkflowItemType", 1);
                                itemIntent.putExtra("IsShowListing", true);
                                itemIntent.putExtra("ItemIndex", indexOfItem(item.Approve, 1));

                                // Puts the host activity into EbaApplication's stored objects
                                // under this key before launching; the message case below does
                                // not.
                                EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());

                                new ActivityLauncher(
                                        getActivity(),
                                        itemIntent,
                                        false,
                                        true,
                                        AppConstants.STATE_7).execute();
                                break;
                            case 2:
                                Intent intent = new Intent(getActivity(), WorkflowQuickViewActivity.class);
                                intent.putExtra("ProcessItem", new Gson().toJson(item.Notification));
                                intent.putExtra("ProcessID", item.Notification.ProcessId);
                                intent.putExtra("RequestID", item.Notification.RequestId);
                                intent.putExtra("WorkflowItemType", 2);
                                intent.putExtra("IsShowListing", true);
                                intent.putExtra("ItemIndex", indexOfItem(item.Notification, 2));

                                EbaApplication.putStoredObject("WorkflowManagementActivity", getActivity());

                                new ActivityLauncher(
                                        getActivity(),
                                        intent,
                                        false,
                                        true,
                                        AppConstants.STATE_7).execute();
                                break;
                            case 3:
                                // Messages skip the quick view and open the detail screen at
                                // SelectedTab 2 with the message id.
                                Intent messageIntent = new Intent(getActivity(), WorkflowDetailActivity.class);
                                messageIntent.putExtra("ProcessID", item.Message.ProcessId);
                                messageIntent.putExtra("RequestID", item.Message.RequestId);
                                messageIntent.putExtra("MessageID", item.Message.Id);
                                messageIntent.putExtra("SelectedTab", 2);

                                new ActivityLauncher(
                                        getActivity(),
                                        messageIntent,
                                        false,
                                        true,
                                        AppConstants.STATE_7).execute();
                                break;
                        }
                    }

                    // OnLongClick Listener
                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, final int position) {
                        // Final so the dialog listeners below, which run later, can still read
                        // this row.
                        final MainListItem item = items.get(position);

                        final SweetAlertDialog modal;

                        switch (item.Type) {
                            case 1:
                                // A long press on an approval goes straight to the detail screen
                                // at SelectedTab 0, with no dialog.
                                Intent intent = new Intent(getActivity(), WorkflowDetailActivity.class);
                                intent.putExtra("ProcessItem", new Gson().toJson(item.Approve));
                                intent.putExtra("ProcessID", item.Approve.ProcessId);
                                intent.putExtra("RequestID", item.Approve.RequestId);
                                intent.putExtra("SelectedTab", 0);

                                new ActivityLauncher(
                                        getActivity(),
                                        intent,
                                        false,
                                        true,
                                        AppConstants.STATE_7).execute();
                                break;
                            case 2:
                                //region Notification Dialog

                                modal = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                // Notification rows get a two-button dialog that back or a touch
                                // outside can dismiss.
                                modal.setCancelable(true);
                                modal.setCanceledOnTouchOutside(true);

                                // Title and labels come from LanguageManager by key, with the
                                // given text as fallback; the cancel button starts the delete and
                                // the confirm button opens the detail view.
                                modal.setTitleText(LanguageManager.getInstance().translate("1700091", "i\u015flem"))
                                        .setContentText(LanguageManager.getInstance().translate("1800684", "L\u00fctfen yapmak istedi\u011finiz i\u015flemi se\u00e7in"))
                                        .setCancelText(LanguageManager.getInstance().translate("1700139", "Sil"))
                                        .setConfirmText(LanguageManager.getInstance().translate("1100391", "G\u00f6r\u00fcnt\u00fcle"))
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog d) {
                                                AppHelper helper = AppHelper.getInstance(getActivity());
                                                // The delete moves on to the confirmation dialog
                                                // only when isUpdateRequired(0) returns true;
                                                // otherwise this button does nothing further.
                                                if (helper.isUpdateRequired(0)) {
                                                    showConfirm(item, position, d);
                                                }
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog d) {
                                                // Same launch as the approval long press but with
                                                // the notification's item and ids, and the action
                                                // dialog is dismissed after launching.
                                                Intent intent = new Intent(getActivity(), WorkflowDetailActivity.class);
                                                intent.putExtra("ProcessItem", new Gson().toJson(item.Notification));
                                                intent.putExtra("ProcessID", item.Notification.ProcessId);
                                                intent.putExtra("RequestID", item.Notification.RequestId);
                                                intent.putExtra("SelectedTab", 0);

                                                new ActivityLauncher(
                                                        getActivity(),
                                                        intent,
                                                        false,
                                                        true,
                                                        AppConstants.STATE_7).execute();

                                                d.dismissWithAnimation();
                                            }
                                        })
                                        .show();

                                //endregion

                                break;
                        }
                    }
                }));
        // Pull-to-refresh and load-more both go through the 100 ms delayed posts in refresh and
        // loadMore before any data changes.
        listView.setDefaultOnRefreshListener(() -> refresh());
        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        listView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> loadMore(itemsCount, maxLastVisiblePosition));

        // Passes the fragment's own items list, so the adapter and the click handlers read the
        // same rows.
        adapter = new ItemAdapter( this.items);
        listView.setAdapter(adapter);
        // Hidden at start; addItems shows it only after the list ends up with zero rows.
        listView.hideEmptyView();
    }

    /**
     * position is the row index captured when the long press happened. After a successful delete
     * item is removed wherever it now is, and the list is reloaded.
     */
    private void showConfirm(final MainListItem item, final int position, final SweetAlertDialog d) {
        // Second dialog confirming the delete; cancelling only closes it.
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi\u011finizden_eminmisiniz"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        // Sends the request through ProcessApi.showDocument with the
                        // notification's ids and closes this dialog right away, without waiting
                        // for the response; the callback is built with the activity captured in
                        // onCreate.
                        ProcessApi.getInstance(getActivity()).showDocument(item.Notification.ProcessId, item.Notification.RequestId, new ProgressCallback<StatusInfoItem>(activity) {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(StatusInfoItem model) {
                                // The response can arrive after the fragment is detached; with no
                                // host activity the result is dropped.
                                Activity hostActivity = getActivity();
                                if (hostActivity == null)
                                    return;
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row is looked up again because the list may have
                                        // changed since the long press; when indexOf returns -1
                                        // nothing is removed.
                                        int index = items.indexOf(item);
                                        if (index >= 0)
                                            adapter.removeItem(index);
                                        if (getActivity() != null) {
                                            // Refreshes the tab counters, then reloads page 0 with
                                            // the list cleared so the rows match the server after
                                            // the delete.
                                            activity.loadTabCounts();

                                            reloadAll(true);
                                        }
                                    }
                                });
                            }
                        });

                        d.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Returns the position of itemToFind counting only approval and notification rows, the
     * numbering the quick view gets as ItemIndex; rows match on equal ProcessId and RequestId. For
     * example with [approval A, message M, notification N], N gives 1 although its row position is
     * 2.
     */
    private int indexOfItem(ProcessItem itemToFind, int type) {
        int index = 0;

        List<ProcessItem> processItems = new ArrayList();
        for (MainListItem e : items) {
            ProcessItem item;
            if (e.Type == 1) // Approve
                item = e.Approve;
            else if (e.Type == 2) // Notification
                item = e.Notification;
            else
                continue;
            processItems.add(item);
        }

        // Both cases run the same search; a type other than 1 or 2 goes straight to the fallback.
        switch (type) {
            case 1: {
                for (ProcessItem e : processItems) {
                    if ((e.ProcessId.equals(itemToFind.ProcessId)) && (e.RequestId.equals(itemToFind.RequestId)))
                        return index;
                    else
                        index++;
                }
                break;
            }
            case 2: {
                for (ProcessItem e : processItems) {
                    if ((e.ProcessId.equals(itemToFind.ProcessId)) && (e.RequestId.equals(itemToFind.RequestId)))
                        return index;
                    else
                        index++;
                }
                break;
            }
        }

        // An item that is not found falls back to the first position
        return 0;

    }

    /**
     * Pull-to-refresh entry point; the Handler is bound to the calling thread's looper and runs
     * refreshData 100 ms later.
     */
    private void refresh() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 100);
    }

    /**
     * Load-more entry point; runs loadNextPage 100 ms later on a Handler bound to the calling
     * thread's looper.
     */
    private void loadMore(final int itemsCount, final int maxLastVisiblePosition) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 100);
    }

    /**
     * Full reset: clears the local-paging counter and buffer, then the list and page number, and
     * fetches page 0 with the current query.
     */
    private void refreshData() {
        loadedCount = 0;
        pendingItems = new ArrayList<>();

        // Sets AppConstants.refreshRequested. loadData checks this flag to decide whether to clear the list
        // (and, on the shown tab, refetch) when it is called again.
        AppConstants.refreshRequested = true;
        clearItems();
        // This callback's onFinish is invoked only from a successful load, after the rows are
        // added, and scrolls back to the top.
        loadPage(0, query, new ProgressCallback<List<MainListItem>>(this.getActivity()) {
            @Override
            public void onFinish() {
                listView.mRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onSuccess(List<MainListItem> list) {

            }
        });
    }

    /**
     * Initial load of page 0 with the current query and no callback.
     */
    private void loadFirstPage() {
        loadPage(0, query, null);
    }

    private void loadNextPage() {
        // Makes the next addItems append instead of replace.
        loadingMore = true;
        // In local-paging mode, once every server row has been fetched (loadedCount equals
        // totalCount), later pages come from pendingItems with no request. Example: with 45
        // pending rows, successive calls show 20, then 20, then the last 5.
        if ((pagingEnabled == true) && (loadedCount == totalCount)) {
            if (pendingItems.size() > 20) {

                // subList returns a view of the buffer; reassigning pendingItems to the tail view
                // keeps only the rows not yet shown.
                addItems(pendingItems.subList(0, 20));
                pendingItems = pendingItems.subList(20, pendingItems.size());
            }
            else if (pendingItems.size() > 0) {
                addItems(pendingItems);
                pendingItems = new ArrayList<>();
            }
        }
        else
            loadPage(page, query, null);
    }

    /**
     * Fetches one page from the server and hands its rows to addItems on the UI thread. The page
     * argument is what the server receives; in local-paging mode takePage is driven by the
     * fragment's page field instead.
     */
    public void loadPage(int page, String query, final ProgressCallback<List<MainListItem>> callbackData) {
        ((WorkflowManagementActivity) getActivity()).loadTabCounts();

        // Shows the refresh spinner; onFinish hides it again.
        listView.setRefreshing(true);

        ProcessApi.getInstance(this.getActivity()).loadMainListWithDelegation(page, query, new ProgressCallback<AllMainListItem>(this.getActivity()) {
            @Override
            public void onFinish() {
                // No host activity means the fragment is detached, so the spinner update is
                // skipped.
                Activity currentActivity = getActivity();
                if (currentActivity == null)
                    return;
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(AllMainListItem itemsList) {
                // Stored before the detach check, so the count is kept even if the rows are
                // dropped.
                totalCount = itemsList.Count;
                Activity currentActivity = getActivity();
                if (currentActivity == null)
                    return;
                // Without local paging, the server's rows are shown in the order received.
                if (pagingEnabled == false)
                {
                    // Extraction runs on the callback's thread; only the adapter change is moved
                    // to the UI thread.
                    final List<MainListItem> newItemList = ProcessApi.getInstance(getActivity()).extractMainItems(itemsList);

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addItems(newItemList);
                            // Callers that pass a callback get onSuccess and then onFinish, both
                            // after the rows are in the adapter.
                            if (callbackData != null) {
                                callbackData.onSuccess(newItemList);
                                callbackData.onFinish();
                            }
                        }
                    });
                    return;
                }

                // In local-paging mode the rows pass through takePage, which sorts them and holds
                // back all but the first 20.
                final List<MainListItem> pageList = takePage(ProcessApi.getInstance(getActivity()).extractMainItems(itemsList), WorkflowAllFragment.this.page);

                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addItems(pageList);
                        if (callbackData != null) {
                            callbackData.onSuccess(pageList);
                            callbackData.onFinish();
                        }
                    }
                });
            }
        });
    }

    // Sorts the fetched items by date and returns at most 20 of them, keeping the rest for later pages
    private List<MainListItem> takePage(List<MainListItem> items, int page) {
        List<MainListItem> newList = new ArrayList<>();

        // Counts every fetched row, including the ones held back, so loadNextPage can tell when
        // the server has nothing more to send.
        loadedCount += items.size();

        // The page field is 0 right after clearItems, so a first page is sorted and split on its
        // own. Example: 45 rows are sorted, 20 returned and 25 moved to pendingItems.
        if (page == 0) {
            int newItemCount = items.size();
            sortByDate(items);
            if (newItemCount > 20) {
                newList = items.subList(0, 20);
                pendingItems.addAll(items.subList(20, items.size()));
            }
            else {
                newList = items;
            }
        }
        else {
            // Later pages merge into the buffer and it is sorted again, so rows from different
            // responses interleave by date before the next 20 are taken.
            pendingItems.addAll(items);
            sortByDate(pendingItems);
            if (pendingItems.size() > 20) {
                newList.addAll(pendingItems.subList(0, 20));
                pendingItems = pendingItems.subList(20, pendingItems.size());
            }
            else {
                // With 20 or fewer rows in total, the whole buffer is returned and replaced by an
                // empty list.
                newList = pendingItems;
                pendingItems = new ArrayList<>();
            }
        }

        return newList;
    }

    /**
     * Sorts in place and returns the same list. The comparator orders by parsed Date ascending and
     * the reverse then puts the newest first: dates of day 1 and day 3 sort to day 1, day 3 and
     * end as day 3, day 1. A pair where either Date is null compares as equal.
     */
    private List<MainListItem> sortByDate(List<MainListItem> items) {
        Collections.sort(items, new Comparator<MainListItem>() {
            @Override
            public int compare(MainListItem p1, MainListItem p2) {
                if ((p1.Date != null) && (p2.Date != null)){
                    return (AppHelper.getInstance(getActivity()).parseDate(p1.Date).compareTo(AppHelper.getInstance(getActivity()).parseDate(p2.Date)));
                }
                else
                    return 0;
            }
        });

        Collections.reverse(items);

        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Every load ends here. Replaces the list unless a load-more is in progress, turns load-more
     * off once the shared list holds at least totalCount rows, and toggles the empty view.
     * Example: totalCount 45 with 20 rows shown keeps load-more on; at 45 rows it turns off.
     */
    public void addItems(List<MainListItem> items) {
        if (loadingMore == false)
            adapter.clearAll();
        adapter.insert(items);
        // this.items is the adapter's list, so its size already includes the rows just inserted.
        if (this.items.size() >= totalCount)
            listView.disableLoadmore();
        else
            listView.reenableLoadmore();
        if (adapter.getItemCount() == 0)
            listView.showEmptyView();
        else
            listView.hideEmptyView();

        loaded = true;
        // Advances page for the next fetch from loadNextPage and clears loadingMore, so later
        // loads replace again unless loadNextPage sets it.
        page++;

        loadingMore = false;
    }

    /**
     * Reloads page 0 with the current query; with clearItems false the old rows and the page
     * counter are kept until the response arrives.
     */
    public void reloadAll(boolean clearItems) {
        if (clearItems)
            clearItems();

        loadPage(0, query, null);
    }

    /**
     * Resets loaded and page and empties the shared list through the adapter; pendingItems and
     * loadedCount are left as they are, since only refreshData resets them.
     */
    public void clearItems() {
        loaded = false;
        page = 0;
        adapter.clearInternal(items);
    }

    @Override
    public void loadData() {
        // On the first call loaded is set before the 100 ms delay, so a repeat call within that
        // time does not schedule a second first load.
        if (!this.loaded) {
            loaded = true;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            }, 100);
        }
        else if (AppConstants.refreshRequested) {
            // After a refresh request the list is cleared, but it is refetched only when this
            // fragment is resumed and visible; otherwise clearItems leaves loaded false, so the
            // next loadData call takes the first branch and loads then.
            clearItems();
            if (isResumed() && getUserVisibleHint()) {
                loaded = true;
                loadFirstPage();
            }
        }

        // Restores an active search when this fragment is the selected tab. query becomes
        // non-empty only through the search view's listeners, so searchView exists whenever the
        // post runs; posting defers the expansion to the view's message queue.
        WorkflowManagementActivity activity = (WorkflowManagementActivity)this.getActivity();
        if ((activity.tabPagerAdapter.getFragment(activity.selectedTab) instanceof WorkflowAllFragment) &&
                (!TextUtils.isEmpty(query))) {

            searchView.post(new Runnable() {
                @Override
                public void run() {
                    restoreSearch();
                }
            });
        }
    }

    /**
     * Expands the search item and puts the query back without submitting it, so no new load
     * starts.
     */
    private void restoreSearch() {
        MenuItemCompat.expandActionView(searchItem);
        searchView.setQuery(query, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes any items already in the menu before inflating this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_workflow_management_tab_all, menu);

        searchItem = menu.findItem(R.id.action_search);
        // Built from the support action bar's themed context, so the host must be an
        // AppCompatActivity with a support action bar.
        searchView = new SearchView(((androidx.appcompat.app.AppCompatActivity)this.getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
        // 9 combines MenuItem's show-if-room flag (1) with collapse-action-view (8), so the item
        // collapses back to an icon and fires the collapse listener.
        MenuItemCompat.setShowAsAction(searchItem, 9);
        MenuItemCompat.setActionView(searchItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search clears the filter and reloads page 0 unfiltered.
                query = "";

                clearItems();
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
            public boolean onQueryTextChange(String s) {
                // Typing only records the query; nothing loads until submit. An emptied box
                // returns false and leaves the previous query in place, so only collapsing clears
                // it.
                if (TextUtils.isEmpty(s))
                    return false;
                else {


                    query = s;

                    return true;
                }
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit hides the keyboard, stores the query and reloads from page 0.
                AppHelper.getInstance(getActivity()).hideKeyboard();

                query = s;

                clearItems();
                loadPage(0, query, null);

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the views are looked up later in initViews.
        return inflater.inflate(R.layout.workflow_management_tab_all_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Dismisses the AppHelper progress indicator before the fragment is destroyed.
        AppHelper.getInstance(this.getActivity()).dismissProgress();
        super.onDestroy();
    }

    //region Adapter

    public class ItemAdapter extends UltimateDifferentViewTypeAdapter {
        /**
         * Same list object the fragment passes in, so the fragment's items, clearAll, insert and
         * removeItem all act on one list.
         */
        private final List<MainListItem> items;

        public ItemAdapter(List<MainListItem> objects) {

            this.items = objects;

            // One binder per ItemType; getEnumFromPosition decides which binder draws each row.
            putBinder(ItemType.Approve, new ApprovedBinder(this));
            putBinder(ItemType.Notification, new NotificationBinder(this));
            putBinder(ItemType.Message, new MessageBinder(this));
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public Enum getEnumFromPosition(int i) {
            // Type 1 maps to Approve and 2 to Notification; every other value, not only 3, is
            // drawn as a Message row.
            MainListItem item = items.get(i);

            if (item.Type == 1)
                return ItemType.Approve;
            else if (item.Type == 2)
                return ItemType.Notification;
            else
                return ItemType.Message;
        }

        @Override
        public Enum getEnumFromOrdinal(int ordinal) {
            // Inverse of ordinal(), so ItemType's declaration order defines the mapping in both
            // directions.
            return ItemType.values()[ordinal];
        }

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates the approval layout into an EmptyHolder, which has no view fields to fill.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
            EmptyHolder vh = new EmptyHolder(v);

            return vh;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }

        @Override
        public int getItemCount() {
            // The row count is the shared list's size.
            return items.size();
        }

        public void clearAll() {
            // Clears the shared list, which is also the fragment's items, and redraws the whole
            // recycler.
            getItems().clear();
            notifyDataSetChanged();
        }

        public List<MainListItem> getItems() {
            return items;
        }

        public void insert(List<MainListItem> itemList) {
            // Hands the new rows and the shared list to the library's insertInternal, so the
            // fragment's items changes too.
            insertInternal(itemList, items);
        }

        public void removeItem(int index) {
            // Removes by index from the shared list through the library's removeInternal;
            // showConfirm supplies an index looked up just before the call.
            removeInternal(items, index);
        }

        public class EmptyHolder extends UltimateRecyclerviewViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }

        class ApprovedBinder extends DataBinder<ApprovedBinder.ApprovedHolder> {

            public ApprovedBinder(UltimateDifferentViewTypeAdapter adapter) {
                super(adapter);
            }

            @Override
            public ApprovedHolder newViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
                ApprovedHolder vh = new ApprovedHolder(v, true);

                return vh;
            }

            @Override
            public void bindViewHolder(ApprovedHolder holder, int position) {
                // Reads the approval payload of this row; approval rows show ProjectCaption,
                // whereas notification rows show ProjectName.
                ProcessItem approvedItem = items.get(position).Approve;

                holder.projectName.setText(approvedItem.ProjectCaption);
                holder.projectDate.setText(AppHelper.getInstance(getActivity()).normalizeDate(approvedItem.RequestDate));

                Integer appCount = 0;

                // Holders are reused, so the rows added by an earlier bind are removed first;
                // without this, attributes would pile up while scrolling.
                holder.attributeContainer.removeAllViews();
                for (AttributeItem e : approvedItem.Attributes) {
                    // ICON attributes are skipped before the limit check, so they never count
                    // toward the four rows shown. Example: [ICON, a, b, c, d, e] shows a to d.
                    if (e.Name.equals("ICON"))
                        continue;

                    if (appCount == 4) {
                        break;
                    }

                    TextView nameView = new TextView(getActivity());
                    TextView valueView = new TextView(getActivity());
                    final float scale = getActivity().getResources().getDisplayMetrics().density;
                    // Converts 100 dp to pixels with rounding: density 2.0 gives 200.5, truncated
                    // to 200; density 1.5 gives 150.
                    int pixels = (int) (100 * scale + 0.5f);

                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Fixed-width name column on one line, cut with an ellipsis.
                    nameView.setWidth(pixels);
                    nameView.setText(e.Name);
                    nameView.setTextColor(Color.parseColor("#CF8D05"));
                    nameView.setSingleLine();
                    nameView.setEllipsize(TextUtils.TruncateAt.END);

                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


                    String val = e.Value;
                    // Date-valued attributes are reformatted through normalizeDate; other values
                    // are shown as received.
                    if (e.IsDate) {
                        val = AppHelper.getInstance(getActivity()).normalizeDate(val);
                    }
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // The value is prefixed with a colon and limited to two lines.
                    valueView.setText(String.format(": %s", val));
                    valueView.setTextColor(Color.parseColor("#424251"));
                    valueView.setMaxLines(2);
                    valueView.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.setLayoutParams(params);
                    ll.setPadding(0, 0, 0, 7);
                    ll.addView(nameView);
                    ll.addView(valueView);

                    // Each attribute becomes a horizontal name and value row with 7 px bottom
                    // padding.
                    holder.attributeContainer.addView(ll);
                    appCount += 1;
                }

            }

            @Override
            public int getItemCount() {
                return 1;
            }

            class ApprovedHolder extends UltimateRecyclerviewViewHolder {
                public TextView projectName;

                public TextView projectDate;
                public LinearLayout attributeContainer;

                public ApprovedHolder(View itemView, boolean bindViewHolder) {
                    super(itemView);

                    // Every newViewHolder in this adapter passes true, so the view fields are
                    // looked up for each holder it creates.
                    if (bindViewHolder == true) {
                        this.projectName = (TextView) itemView.findViewById(R.id.TxtProjectName);

                        this.projectDate = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                        this.attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    }
                }
            }
        }

        class NotificationBinder extends DataBinder<NotificationBinder.NotificationHolder> {

            public NotificationBinder(UltimateDifferentViewTypeAdapter adapter) {
                super(adapter);
            }

            @Override
            public NotificationHolder newViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_notification_list_fragment_list_item, parent, false);
                NotificationHolder vh = new NotificationHolder(v, true);

                return vh;
            }

            @Override
            public void bindViewHolder(NotificationHolder holder, int position) {
                // Same layout logic as the approval binder, applied to the notification payload
                // and its ProjectName.
                ProcessItem notificationItem = items.get(position).Notification;

                holder.projectName.setText(notificationItem.ProjectName);
                holder.projectDate.setText(AppHelper.getInstance(getActivity()).normalizeDate(notificationItem.RequestDate));

                Integer appCount = 0;

                holder.attributeContainer.removeAllViews();
                // Same rules as for approvals: container cleared first, ICON skipped, at most four
                // attributes.
                for (AttributeItem e : notificationItem.Attributes) {
                    if (e.Name.equals("ICON"))
                        continue;

                    if (appCount == 4) {
                        break;
                    }

                    TextView nameView = new TextView(getActivity());
                    TextView valueView = new TextView(getActivity());
                    final float scale = getActivity().getResources().getDisplayMetrics().density;
                    int pixels = (int) (100 * scale + 0.5f);

                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    nameView.setWidth(pixels);
                    nameView.setText(e.Name);
                    nameView.setTextColor(Color.parseColor("#CF8D05"));
                    valueView.setEllipsize(TextUtils.TruncateAt.END);
                    nameView.setSingleLine();

                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


                    String val = e.Value;
                    if (e.IsDate) {
                        val = AppHelper.getInstance(getActivity()).normalizeDate(val);
                    }
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    valueView.setText(String.format(": %s", val));
                    valueView.setTextColor(Color.parseColor("#424251"));
                    valueView.setMaxLines(2);
                    valueView.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.setLayoutParams(params);
                    ll.setPadding(0, 0, 0, 7);
                    ll.addView(nameView);
                    ll.addView(valueView);

                    holder.attributeContainer.addView(ll);
                    appCount += 1;
                }
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            public class NotificationHolder extends UltimateRecyclerviewViewHolder {

                public TextView projectName;
                public TextView projectDate;
                public LinearLayout attributeContainer;

                public NotificationHolder(View itemView, boolean bindViewHolder) {
                    super(itemView);

                    if (bindViewHolder == true) {
                        this.projectName = (TextView) itemView.findViewById(R.id.TxtProjectName);
                        this.projectDate = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                        this.attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    }
                }
            }
        }

        class MessageBinder extends DataBinder<MessageBinder.MessageHolder> {

            public MessageBinder(UltimateDifferentViewTypeAdapter adapter) {
                super(adapter);
            }

            @Override
            public MessageHolder newViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_message_list_fragment_list_item, parent, false);
                MessageHolder vh = new MessageHolder(v, true);

                return vh;
            }

            @Override
            public void bindViewHolder(MessageHolder holder, int position) {
                // Message rows show a translated fixed title, the normalized sent date, the
                // subject and the content.
                MessageItem messageItem = items.get(position).Message;

                holder.messageTitle.setText(LanguageManager.getInstance().translate("1700217", "ileti"));
                holder.messageDate.setText(AppHelper.getInstance(getActivity()).normalizeDate(messageItem.SentDate));

                holder.messageSubject.setText(messageItem.Subject);
                holder.messageContent.setText(messageItem.Content);
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            public class MessageHolder extends UltimateRecyclerviewViewHolder {

                public TextView messageTitle;
                public TextView messageDate;
                public TextView messageSubject;
                public TextView messageContent;

                public MessageHolder(View itemView, boolean bindViewHolder) {
                    super(itemView);

                    if (bindViewHolder == true) {
                        // Title and date go into the views with the project name and project date
                        // ids of the message layout.
                        this.messageTitle = (TextView) itemView.findViewById(R.id.TxtProjectName);
                        this.messageDate = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                        this.messageSubject = (TextView) itemView.findViewById(R.id.TxtSubject);
                        this.messageContent = (TextView) itemView.findViewById(R.id.TxtMessage);
                    }
                }
            }
        }
    }

    /**
     * Declaration order matters: getEnumFromOrdinal indexes values() by ordinal.
     */
    enum ItemType {
        Approve, Notification, Message
    }

    //endregion
}
