/*
 * Shows one project's mixed list of approval, notification and message items, fetched page by page
 * and opened on tap or long press. The project's caption, name and expected item count come from
 * the launching intent; loadList asks ProcessApi for a page, and on success appendItems adds the
 * rows to a list shared by the activity and its ListAdapter and advances pageIndex.
 * Swipe-to-refresh and the deletion flow clear that list and start again from page 0, while
 * load-more asks for the page in pageIndex. Each row's view type comes from the item's numeric
 * Type, and a binder per type fills the row.
 */
package com.solrabex.eba.ui.workflow.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllMainListItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.MainListItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AllListActivity extends BaseActivity
{
    private UltimateRecyclerView recyclerView;
    /**
     * The same list object is handed to ListAdapter, so adapter inserts and removals and click
     * lookups by position all work on these entries.
     */
    public List<MainListItem> items = new ArrayList<>();
    /**
     * Counts successful appends since the last clear and is sent as the start value for the next
     * load-more request. For example, after the first page it is 1.
     */
    public Integer pageIndex = 0;
    public ListAdapter listAdapter;
    public String projectCaption;
    public String projectName;
    /**
     * Taken from the intent and compared with items.size() to decide whether load-more stays
     * enabled. With the default of 0 the comparison is always true, so load-more is turned off
     * after the first append.
     */
    private int projectCount = 0;

    @Override
    public void onBackPressed()
    {
        // Leaves through finishWithResult rather than the default back handling, the same path the
        // toolbar navigation uses.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.all_list_activity);
        this.initViews(savedInstanceState);
        this.initToolbar();
    }

    @Override
    public void onDestroy()
    {
        // Dismisses any progress shown through AppHelper before the activity is torn down.
        AppHelper.getInstance(AllListActivity.this).dismissProgress();
        super.onDestroy();
    }

    /**
     * Finds the position of a process item among only the approval and notification entries,
     * skipping messages, by matching both ProcessId and RequestId. For [Approve A, Message M,
     * Notification N] the searched list is [A, N], so N gives 1 although it sits at position 2 in
     * items.
     */
    private int indexOfProcess(ProcessItem item, int type)
    {
        List<ProcessItem> items = new ArrayList<>();
        for (MainListItem mli : this.items)
        {
            if (mli.Type == 1)
                items.add(mli.Approve);
            else if (mli.Type == 2)
                items.add(mli.Notification);
        }

        // Stays 0 when nothing matches or when type is neither 1 nor 2, so a missing item reports
        // the same index as the first entry.
        int result = 0;
        // Both cases run the same search over the same combined list, so the type argument only
        // decides whether any search is done.
        switch (type)
        {
            case 1:
            {
                int i = 0;
                for (ProcessItem pi : items)
                {
                    if (pi.ProcessId.equals(item.ProcessId) && pi.RequestId.equals(item.RequestId))
                    {
                        result = i;
                        break;
                    }

                    i++;
                }

                break;
            }
            case 2:
            {
                int i = 0;
                for (ProcessItem pi : items)
                {
                    if (pi.ProcessId.equals(item.ProcessId) && pi.RequestId.equals(item.RequestId))
                    {
                        result = i;
                        break;
                    }

                    i++;
                }

                break;
            }
        }

        return result;
    }

    private void onNavigateBack(View view)
    {
        this.finishWithResult();
    }

    private void initToolbar()
    {
        this.toolbar = getToolbar();
        // getSupportActionBar() is used without a null check, so this relies on the toolbar being
        // installed as the action bar by this point.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // projectCaption must already be read from the intent, which is why onCreate runs
        // initViews before initToolbar.
        this.getSupportActionBar().setTitle(this.projectCaption);
        this.toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
    }

    /**
     * Starts an asynchronous request for one page and shows the refresh spinner until the API
     * reports it has finished. On success the rows are appended on the UI thread, and only then is
     * cb, if given, sent the new rows followed by onFinish. cb is never called when the request
     * fails.
     */
    public void loadList(int startIndex, String searchKey, String projectName, final ProgressCallback<List<MainListItem>> cb)
    {
        this.recyclerView.setRefreshing(true);
        ProcessApi.getInstance(AllListActivity.this).loadMainList(startIndex, searchKey, projectName, new ProgressCallback<AllMainListItem>(AllListActivity.this)
        {
            @Override
            public void onFinish()
            {
                // The API callback may arrive off the main thread, so view changes are posted with
                // runOnUiThread.
                runOnUiThread(() -> hideRefreshing());
            }

            @Override
            public void onSuccess(AllMainListItem data)
            {
                // This local list holds only the newly fetched page; it shadows the activity's
                // items field.
                List<MainListItem> items = ProcessApi.getInstance(AllListActivity.this).extractMainItems(data);
                runOnUiThread(() -> appendAndNotify(items, cb));
            }

            private void hideRefreshing()
            {
                recyclerView.setRefreshing(false);
            }

            private void appendAndNotify(List<MainListItem> items, final ProgressCallback<List<MainListItem>> cb)
            {
                // Appending happens before cb is notified, so a callback such as the refresh
                // scroll-to-top sees the new rows already in the list.
                appendItems(items);
                if (cb != null)
                {
                    cb.onSuccess(items);
                    cb.onFinish();
                }
            }
        });
    }

    public void initViews(Bundle savedInstanceState)
    {
        Bundle bundle = this.getIntent().getExtras();

        // Missing extras fall back to an empty caption, an empty project name and a count of 0.
        this.projectCaption = bundle.getString("ProjectCaption", "");
        this.projectName = bundle.getString("ProjectName", "");
        this.projectCount = bundle.getInt("ProjectCount", 0);

        this.recyclerView = findViewById(R.id.ListViewAll);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The touch listener goes on the inner RecyclerView, and the reported position is used
        // directly as an index into items.
        this.recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position)
            {
                // Type 1 and 2 open the quick view with the serialized process item, and type 3
                // opens the detail screen on tab 2 for the message. Any other type does nothing.
                MainListItem item = items.get(position);
                switch (item.Type)
                {
                    case 1:
                    {
                        Intent intent = new Intent(AllListActivity.this, WorkflowQuickViewActivity.class);
                        intent.putExtra("ProcessItem", new Gson().toJson(item.Approve));
                        intent.putExtra("ProcessID", item.Approve.ProcessId);
                        intent.putExtra("RequestID", item.Approve.RequestId);
                        intent.putExtra("WorkflowItemType", 1);
                        intent.putExtra("WorkflowListStyle", 1);
                        intent.putExtra("IsShowListing", true);
                        // The index is computed over approvals and notifications together, not
                        // over items, so it can differ from position when messages come earlier in
                        // the list.
                        intent.putExtra("ItemIndex", indexOfProcess(item.Approve, 1));

                        // Registers this instance in the application-wide object store under this
                        // key, in the same registry that is read later for
                        // "WorkflowManagementActivity". Only the quick-view paths register it.
                        EbaApplication.putStoredObject("AllListActivity", AllListActivity.this);

                        new ActivityLauncher(AllListActivity.this, intent, false, true, AppConstants.REQUEST_CODE_WORKFLOW.intValue()).execute();
                        break;
                    }
                    case 2:
                    {
                        Intent intent = new Intent(AllListActivity.this, WorkflowQuickViewActivity.class);
                        intent.putExtra("ProcessItem", new Gson().toJson(item.Notification));
                        intent.putExtra("ProcessID", item.Notification.ProcessId);
                        intent.putExtra("RequestID", item.Notification.RequestId);
                        intent.putExtra("WorkflowItemType", 2);
                        intent.putExtra("WorkflowListStyle", 1);
                        intent.putExtra("IsShowListing", true);
                        intent.putExtra("ItemIndex", indexOfProcess(item.Notification, 2));

                        EbaApplication.putStoredObject("AllListActivity", AllListActivity.this);
                        new ActivityLauncher(AllListActivity.this, intent, false, true, AppConstants.REQUEST_CODE_WORKFLOW.intValue()).execute();
                        break;
                    }
                    case 3:
                    {
                        Intent intent = new Intent(AllListActivity.this, WorkflowDetailActivity.class);
                        intent.putExtra("ProcessID", item.Message.ProcessId);
                        intent.putExtra("RequestID", item.Message.RequestId);
                        // Unlike the other cases, the message id is passed and no serialized
                        // ProcessItem is sent.
                        intent.putExtra("MessageID", item.Message.Id);
                        intent.putExtra("SelectedTab", 2);
                        new ActivityLauncher(AllListActivity.this, intent, false, true, AppConstants.REQUEST_CODE_WORKFLOW.intValue()).execute();
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View view, int position)
            {
                // A long press on an approval opens its detail on tab 0. A notification gets a
                // two-way chooser whose cancel button goes to the delete flow and whose confirm
                // button opens the detail. Messages and other types ignore the long press.
                MainListItem item = items.get(position);
                switch (item.Type)
                {
                    case 1:
                    {
                        Intent intent = new Intent(AllListActivity.this, WorkflowDetailActivity.class);
                        intent.putExtra("ProcessItem", new Gson().toJson(item.Approve));
                        intent.putExtra("ProcessID", item.Approve.ProcessId);
                        intent.putExtra("RequestID", item.Approve.RequestId);
                        intent.putExtra("SelectedTab", 0);
                        new ActivityLauncher(AllListActivity.this, intent, false, true, AppConstants.REQUEST_CODE_WORKFLOW.intValue()).execute();
                        break;
                    }
                    case 2:
                    {
                        SweetAlertDialog dialog = new SweetAlertDialog(AllListActivity.this, SweetAlertDialog.WARNING_TYPE);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setTitleText(LanguageManager.getInstance().translate("1700091", "i\u015flem"))
                                .setContentText(LanguageManager.getInstance().translate("1800684", "L\u00fctfen yapmak istedi\u011finiz i\u015flemi se\u00e7in"))
                                .setCancelText(LanguageManager.getInstance().translate("1700139", "Sil"))
                                .setConfirmText(LanguageManager.getInstance().translate("1100391", "G\u00f6r\u00fcnt\u00fcle"))
                                .showCancelButton(true)
                                .setCancelClickListener(d -> confirmDelete(item, position, d))
                                .setConfirmClickListener(d -> openDetail(item, d))
                                .show();
                        break;
                    }
                }
            }

            private void confirmDelete(MainListItem item, int position, SweetAlertDialog dialog)
            {
                // The confirmation dialog only appears when isUpdateRequired(0) returns true;
                // otherwise pressing the chooser's delete button does nothing here and the chooser
                // stays open.
                if (AppHelper.getInstance(AllListActivity.this).isUpdateRequired(0))
                {
                    new SweetAlertDialog(AllListActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                            .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi\u011finizden_eminmisiniz"))
                            .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                            .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                            .showCancelButton(true)
                            .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                            .setConfirmClickListener(sDialog -> deleteItem(item, position, sDialog))
                            .show();
                }
            }

            // Makes the showDocument call for the notification, then removes that row from
            // wherever it is in the list at that time.
            private void deleteItem(MainListItem item, int position, SweetAlertDialog dialog)
            {
                // Only the notification's ProcessId and RequestId are sent; the row is not touched
                // until the call succeeds.
                ProcessApi.getInstance(AllListActivity.this).showDocument(item.Notification.ProcessId, item.Notification.RequestId, new ProgressCallback<StatusInfoItem>(AllListActivity.this)
                {
                    @Override
                    public void onFinish()
                    {
                    }

                    @Override
                    public void onSuccess(StatusInfoItem data)
                    {
                        runOnUiThread(() -> removeAndRefresh(AllListActivity.this.items.indexOf(item)));
                    }

                    private void removeAndRefresh(int position)
                    {
                        // indexOf returns -1 when the item is no longer in the list, for example
                        // after a refresh, and then no removal is attempted.
                        if (position >= 0)
                            listAdapter.removeItem(position);

                        // If this removal emptied the list, the next check sees a count of zero
                        // and skips its reload; otherwise the second check reloads instead. Either
                        // way a deletion ends with the list refetched from page 0.
                        if (listAdapter.getItemCount() == 0)
                            reload(true);

                        // The hub screen is fetched from the application store and may be absent,
                        // so its tab counts are refreshed only when it is there.
                        WorkflowManagementActivity hub = (WorkflowManagementActivity) EbaApplication.getStoredObject("WorkflowManagementActivity");
                        if (hub != null)
                            hub.loadTabCounts();
                        if (listAdapter.getItemCount() != 0)
                            reload(true);
                    }
                });
                // The confirmation closes as soon as the request is sent, without waiting for its
                // result.
                dialog.dismissWithAnimation();
            }

            // Opens the notification's detail on tab 0 and closes the chooser that offered the
            // choice.
            private void openDetail(MainListItem item, SweetAlertDialog sDialog)
            {
                Intent intent = new Intent(AllListActivity.this, WorkflowDetailActivity.class);
                intent.putExtra("ProcessItem", new Gson().toJson(item.Notification));
                intent.putExtra("ProcessID", item.Notification.ProcessId);
                intent.putExtra("RequestID", item.Notification.RequestId);
                intent.putExtra("SelectedTab", 0);
                new ActivityLauncher(AllListActivity.this, intent, false, true, AppConstants.REQUEST_CODE_WORKFLOW.intValue()).execute();
                sDialog.dismissWithAnimation();
            }
        }));

        this.recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The Handler is bound to the calling thread's looper, and the work runs 100 ms
                // later. The list is cleared first so page 0 replaces the old rows instead of
                // being added after them.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        clearItems();
                        loadList(0, "", projectName, new ProgressCallback<List<MainListItem>>(AllListActivity.this)
                        {
                            @Override
                            public void onFinish()
                            {
                                // Runs only after a successful load has appended rows, because
                                // appendAndNotify is the only caller of this callback.
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<MainListItem> data)
                            {

                            }
                        });
                    }
                }, 100);
            }
        });

        // The bottom progress layout is shown while a further page is loading.
        this.recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        this.recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition)
            {
                new Handler()
                        .postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Uses pageIndex and not the itemsCount passed in by the listener.
                                // No callback is given, so nothing else happens after the append.
                                loadList(pageIndex, "", projectName, null);
                            }
                        }, 100);
            }
        });

        // The adapter receives the activity's own list, so both sides always refer to the same
        // entries.
        this.listAdapter = new ListAdapter(this.items);
        this.recyclerView.setAdapter(this.listAdapter);
        // The empty view stays hidden until the first append decides whether to show it, so an
        // empty view does not flash during the initial load.
        this.recyclerView.hideEmptyView();

        // The first page is requested 100 ms after setup, with no callback.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadList(0, "", projectName, null);
            }
        }, 100);
    }

    /**
     * Called on the UI thread for each fetched page, including an empty one. Load-more is turned
     * off once the list holds projectCount entries; for example, with a count of 30, pages of 20
     * and then 10 bring the size to 30 and stop further requests.
     */
    public void appendItems(List<MainListItem> data)
    {
        this.listAdapter.insert(data);
        if (this.items.size() >= this.projectCount)
            this.recyclerView.disableLoadmore();
        else
            this.recyclerView.reenableLoadmore();

        // The empty view is chosen from the total row count, so an empty later page does not hide
        // rows already shown.
        if (this.listAdapter.getItemCount() == 0)
            this.recyclerView.showEmptyView();
        else
            this.recyclerView.hideEmptyView();

        // The counter rises even when the page held no rows.
        this.pageIndex += 1;
    }

    /**
     * Passing false keeps the current rows, so page 0 is appended after them.
     */
    public void reload(boolean clearFirst)
    {
        if (clearFirst)
            this.clearItems();

        this.loadList(0, "", this.projectName, null);
    }

    public void clearItems()
    {
        // Resetting the counter together with the list keeps the next load-more request in line
        // with what is shown.
        this.pageIndex = 0;
        this.listAdapter.clearInternal(this.items);
    }

    /**
     * Only results for REQUEST_CODE_WORKFLOW with RESULT_OK are handled; super is not called and
     * other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == AppConstants.REQUEST_CODE_WORKFLOW.intValue())
        {
            if (resultCode == RESULT_OK)
            {
                // With no rows left, this screen closes itself with RESULT_OK and an empty intent.
                if (this.listAdapter.getItemCount() == 0)
                {
                    this.setResult(RESULT_OK, new Intent());
                    this.finish();
                }
                else
                {
                    // The flag is set only when the child reports IsChangeData as true and is
                    // never cleared here.
                    if ((data != null) && (data.getBooleanExtra("IsChangeData", false)))
                    {
                        this.dataChanged = true;
                    }
                }
            }
        }
    }

    /**
     * The order of these constants matters because getEnumFromOrdinal looks them up by ordinal,
     * and binders are registered under each one.
     */
    enum ItemType
    {
        Approve,
        Notification,
        Message
    }

    public class ListAdapter extends UltimateDifferentViewTypeAdapter
    {
        /**
         * The same list object as the activity's items, passed in by initViews.
         */
        private final List<MainListItem> items;

        public ListAdapter(List<MainListItem> items)
        {
            this.items = items;
            // One binder is registered for each ItemType; getEnumFromPosition picks which one
            // fills a row.
            this.putBinder(ItemType.Approve, new ApprovedBinder(this));
            this.putBinder(ItemType.Notification, new NotificationBinder(this));
            this.putBinder(ItemType.Message, new MessageBinder(this));
        }

        public List<MainListItem> getItems()
        {
            return this.items;
        }

        public void removeItem(int position)
        {
            // Removes from the activity's list, which is this adapter's list too, through the
            // library's removal helper.
            this.removeInternal(AllListActivity.this.items, position);
        }

        @Override
        public long generateHeaderId(int position)
        {
            return 0;
        }

        /**
         * Returns 0 while getItemCount reports the real size; row binding works from getItemCount
         * and the per-position enum.
         */
        @Override
        public int getAdapterItemCount()
        {
            return 0;
        }

        @Override
        public Enum getEnumFromOrdinal(int position)
        {
            // Maps an integer back to the constant with that ordinal. An integer outside 0 to 2
            // throws an out-of-bounds exception.
            return ItemType.values()[position];
        }

        @Override
        public Enum getEnumFromPosition(int position)
        {
            // Type 1 maps to Approve and 2 to Notification, and every other value, including
            // unknown ones, falls back to Message. MessageBinder then reads the item's Message
            // field.
            MainListItem item = this.items.get(position);
            if (item.Type == 1)
                return ItemType.Approve;
            else if (item.Type == 2)
                return ItemType.Notification;
            else return ItemType.Message;
        }

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent)
        {
            // Builds a plain holder from the approval row layout without looking up any child
            // views.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view)
        {
            return new UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view)
        {
            return new UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            // Returns no holder, so header rows are not built by this adapter.
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder dHolder, int position)
        {
        }

        @Override
        public int getItemCount()
        {
            return this.items.size();
        }

        public void insert(List<MainListItem> data)
        {
            // Adds the new page to the end of the shared list through the library helper.
            this.insertInternal(data, AllListActivity.this.items);
        }

        public class ItemViewHolder extends UltimateRecyclerviewViewHolder
        {
            public ItemViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        class ApprovedBinder extends DataBinder<ApprovedBinder.ApprovedHolder>
        {
            public ApprovedBinder(UltimateDifferentViewTypeAdapter adapter)
            {
                super(adapter);
            }

            @Override
            public void bindViewHolder(ApprovedHolder holder, int position)
            {
                // The unqualified items here is the adapter's list, so position indexes the same
                // rows as the click handlers.
                ProcessItem item = items.get(position).Approve;
                // Approval rows show ProjectCaption, while notification rows show ProjectName.
                holder.projectName.setText(item.ProjectCaption);
                holder.projectDate.setText(AppHelper.getInstance(AllListActivity.this).normalizeDate(item.RequestDate));
                Integer i = 0;
                // Holders are recycled, so attribute rows from a previous binding are cleared
                // before new ones are added.
                holder.attributeContainer.removeAllViews();
                for (AttributeItem attribute : item.Attributes)
                {
                    // ICON entries are skipped before the counter is checked, so they never use up
                    // one of the shown slots. For [ICON, A, B, C, D, E], rows A to D are shown and
                    // the loop ends on E.
                    if (attribute.Name.equals("ICON"))
                        continue;

                    // Only the first four attributes are shown
                    if (i == 4)
                        return;

                    TextView label = new TextView(AllListActivity.this);
                    TextView value = new TextView(AllListActivity.this);

                    Resources r = getResources();
                    // Converts 100 dp to pixels, rounding to the nearest pixel; at density 2.75
                    // this is 275.5, which is cast to 275.
                    int px = (int)(100 * r.getDisplayMetrics().density + 0.5f);

                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Every label gets the same fixed width, so the values line up in one column
                    // across rows.
                    label.setWidth(px);
                    label.setText(attribute.Name);
                    label.setTextColor(Color.parseColor("#CF8D05"));

                    label.setSingleLine();
                    label.setEllipsize(TextUtils.TruncateAt.END);

                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    String text = attribute.Value;
                    // Date attributes go through the same normalizeDate used for the request date.
                    if (attribute.IsDate)
                        text = AppHelper.getInstance(AllListActivity.this).normalizeDate(text);
                    // The colon separator is part of the value, and long values are cut to two
                    // lines with an ellipsis.
                    value.setText(String.format(": %s", text));
                    value.setTextColor(Color.parseColor("#424251"));
                    value.setMaxLines(2);
                    value.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout pnl = new LinearLayout(AllListActivity.this);
                    pnl.setOrientation(LinearLayout.HORIZONTAL);
                    pnl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The 7 is in raw pixels, not dp, so the gap looks smaller on denser screens.
                    pnl.setPadding(0, 0, 0, (int)(7));
                    pnl.addView(label);
                    pnl.addView(value);

                    holder.attributeContainer.addView(pnl);

                    i += 1;
                }
            }

            @Override
            public ApprovedHolder newViewHolder(ViewGroup parent)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
                // Always passes true, so the three child views are always looked up.
                return new ApprovedHolder(view, true);
            }

            @Override
            public int getItemCount()
            {
                return 1;
            }

            class ApprovedHolder extends UltimateRecyclerviewViewHolder
            {
                public TextView projectName;
                public TextView projectDate;
                public LinearLayout attributeContainer;

                /**
                 * The child views are looked up only when isItem is true; otherwise they stay null
                 * and bindViewHolder would fail on them.
                 */
                public ApprovedHolder(View itemView, boolean isItem)
                {
                    super(itemView);
                    if (isItem)
                    {
                        this.projectName = itemView.findViewById(R.id.TxtProjectName);
                        this.projectDate = itemView.findViewById(R.id.TxtProjectDate);
                        this.attributeContainer = itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    }
                }
            }
        }

        class NotificationBinder extends DataBinder<NotificationBinder.NotificationHolder>
        {
            public NotificationBinder(UltimateDifferentViewTypeAdapter adapter)
            {
                super(adapter);
            }

            @Override
            public void bindViewHolder(NotificationHolder holder, int position)
            {
                // Follows the same steps as the approval binder but reads the Notification field
                // and shows ProjectName.
                ProcessItem item = items.get(position).Notification;
                holder.projectName.setText(item.ProjectName);
                holder.projectDate.setText(AppHelper.getInstance(AllListActivity.this).normalizeDate(item.RequestDate));

                Integer i = 0;
                holder.attributeContainer.removeAllViews();
                for (AttributeItem attribute : item.Attributes)
                {
                    if (attribute.Name.equals("ICON"))
                        continue;

                    // Only the first four attributes are shown
                    if (i == 4)
                        return;

                    TextView label = new TextView(AllListActivity.this);
                    TextView value = new TextView(AllListActivity.this);

                    Resources r = getResources();
                    int px = (int)(100 * r.getDisplayMetrics().density + 0.5f);

                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    label.setWidth(px);
                    // As in the approval label, the separator is carried by the value.
                    label.setText(attribute.Name);
                    label.setTextColor(Color.parseColor("#CF8D05"));

                    // The ellipsis is set on the value and the single line on the label; the
                    // value's ellipsis is set again after its max lines further down.
                    value.setEllipsize(TextUtils.TruncateAt.END);
                    label.setSingleLine();

                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    String text = attribute.Value;
                    if (attribute.IsDate)
                        text = AppHelper.getInstance(AllListActivity.this).normalizeDate(text);
                    value.setText(String.format(": %s", text));
                    value.setTextColor(Color.parseColor("#424251"));
                    value.setMaxLines(2);
                    value.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout pnl = new LinearLayout(AllListActivity.this);
                    pnl.setOrientation(LinearLayout.HORIZONTAL);
                    pnl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    pnl.setPadding(0, 0, 0, (int)(7));
                    pnl.addView(label);
                    pnl.addView(value);

                    holder.attributeContainer.addView(pnl);

                    i += 1;
                }
            }

            @Override
            public NotificationHolder newViewHolder(ViewGroup parent)
            {
                // Notification rows use their own layout, which must also contain TxtProjectName,
                // TxtProjectDate and PnlAttributeFieldContainer.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_notification_list_fragment_list_item, parent, false);
                return new NotificationHolder(view, true);
            }

            @Override
            public int getItemCount()
            {
                return 1;
            }

            public class NotificationHolder extends UltimateRecyclerviewViewHolder
            {
                public TextView projectName;
                public TextView projectDate;
                public LinearLayout attributeContainer;

                public NotificationHolder(View itemView, boolean isItem)
                {
                    super(itemView);
                    if (isItem)
                    {
                        this.projectName = itemView.findViewById(R.id.TxtProjectName);
                        this.projectDate = itemView.findViewById(R.id.TxtProjectDate);
                        this.attributeContainer = itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    }
                }
            }
        }

        class MessageBinder extends DataBinder<MessageBinder.MessageHolder>
        {
            public MessageBinder(UltimateDifferentViewTypeAdapter adapter)
            {
                super(adapter);
            }

            @Override
            public void bindViewHolder(MessageHolder holder, int position)
            {
                // Message rows show a translated fixed title with "ileti" as the fallback, instead
                // of a project name, and do not build attribute rows.
                MessageItem item = items.get(position).Message;
                holder.projectName.setText(LanguageManager.getInstance().translate("1700217", "ileti"));
                // Messages are dated by SentDate rather than RequestDate.
                holder.projectDate.setText(AppHelper.getInstance(AllListActivity.this).normalizeDate(item.SentDate));
                holder.subject.setText(item.Subject);
                holder.message.setText(item.Content);
            }

            @Override
            public MessageHolder newViewHolder(ViewGroup parent)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_message_list_fragment_list_item, parent, false);
                return new MessageHolder(view, true);
            }

            @Override
            public int getItemCount()
            {
                return 1;
            }

            public class MessageHolder extends UltimateRecyclerviewViewHolder
            {
                public TextView projectName;
                public TextView projectDate;
                public TextView subject;
                public TextView message;

                /**
                 * The message layout must provide TxtSubject and TxtMessage besides the shared
                 * title and date views.
                 */
                public MessageHolder(View itemView, boolean isItem)
                {
                    super(itemView);
                    if (isItem)
                    {
                        this.projectName = itemView.findViewById(R.id.TxtProjectName);
                        this.projectDate = itemView.findViewById(R.id.TxtProjectDate);
                        this.subject = itemView.findViewById(R.id.TxtSubject);
                        this.message = itemView.findViewById(R.id.TxtMessage);
                    }
                }
            }
        }
    }
}
