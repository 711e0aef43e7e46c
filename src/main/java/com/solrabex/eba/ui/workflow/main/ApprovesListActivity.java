/*
 * Shows a paged, refreshable list of process items for one project, named by intent extras that
 * also give the toolbar caption and the expected item total. initViews reads those extras, wires
 * the click, pull-to-refresh and load-more listeners, and schedules the first page load. Each load
 * goes through loadApproves to ProcessApi, then appendItems on the UI thread, which inserts rows,
 * toggles load-more and the empty view, and advances pageIndex. Refresh clears state through
 * resetList before reloading page 0. The inner adapter renders each item's caption, date and up to
 * four attribute rows.
 */
package com.solrabex.eba.ui.workflow.main;

import android.app.Activity;
import android.content.Intent;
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

import androidx.recyclerview.widget.RecyclerView;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ApprovesListActivity extends BaseActivity {
    public String projectCaption;
    public String projectName;
    public ProcessAdapter adapter;
    /**
     * Next page to request: appendItems adds one after each successful page and resetList sets it
     * back to 0, so after two loads load-more asks for page 2.
     */
    public Integer pageIndex = 0;
    /**
     * Set true by appendItems; initViews schedules the first load only while it is false.
     */
    public boolean hasLoaded = false;

    private UltimateRecyclerView listView;
    /**
     * Expected total from the "ProjectCount" extra; appendItems stops load-more once the adapter
     * holds this many rows, so with the default 0 it stops after the first page.
     */
    private int projectCount = 0;

    /**
     * Pull-to-refresh path: after a 100 ms delay it empties the list, reloads page 0 and, once
     * those rows are appended, scrolls back to the top. onSuccess is empty because appendItems has
     * already added the rows before the callback runs.
     */
    private void reloadData() {
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetList();
                loadApproves(0, "", projectName, new ProgressCallback<List<ProcessItem>>(ApprovesListActivity.this) {
                    @Override
                    public void onSuccess(List<ProcessItem> processes) {
                    }

                    @Override
                    public void onFinish() {
                        listView.mRecyclerView.scrollToPosition(0);
                    }
                });
            }
        }, 100);
    }

    /**
     * Runs on the UI thread from loadApproves. With projectCount 25, a total of 20 rows keeps
     * load-more enabled, while 25 or more disables it.
     */
    private void appendItems(List<ProcessItem> processes) {
        adapter.insert(processes);
        if (adapter.getItemCount() >= projectCount) {
            listView.disableLoadmore();
        } else {
            listView.reenableLoadmore();
        }
        // The empty view is shown only when no rows exist at all, so an empty later page leaves
        // earlier rows visible.
        if (adapter.getItemCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
        hasLoaded = true;
        // pageIndex advances only on success, so a load that fails requests the same page again on
        // the next load-more.
        pageIndex += 1;
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(projectCaption);
        // The up arrow and onBackPressed both call finishWithResult, so either way out ends the
        // screen the same way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }

    /**
     * The pageIndex and projectName parameters shadow the fields; load-more passes the current
     * field value. The refreshing spinner is switched on here and off in the API callback's
     * onFinish. The caller's callback is invoked only on the success path, with onFinish directly
     * after onSuccess and after the rows are appended.
     */
    public void loadApproves(Integer pageIndex, String searchText, String projectName, ProgressCallback<List<ProcessItem>> callback) {
        listView.setRefreshing(true);
        ProcessApi.getInstance(this).loadProcessPageByProject(pageIndex, searchText, projectName, new ProgressCallback<AllProcessItem>(ApprovesListActivity.this) {
            @Override
            public void onSuccess(AllProcessItem allProcessItem) {
                // collectProcessesType1 turns the page response into the flat list the adapter
                // stores.
                final List<ProcessItem> processes = ProcessApi.getInstance(ApprovesListActivity.this).collectProcessesType1(allProcessItem);
                // View and adapter changes are posted through runOnUiThread so they happen on the
                // UI thread whichever thread the API uses for the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendItems(processes);
                        // The initial load and load-more pass null; only reloadData passes a
                        // callback.
                        if (callback != null) {
                            callback.onSuccess(processes);
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Expects the launching intent to carry extras; each key falls back to an empty string or 0
     * when absent.
     */
    public void initViews(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        projectCaption = bundle.getString("ProjectCaption", "");
        projectName = bundle.getString("ProjectName", "");
        projectCount = bundle.getInt("ProjectCount", 0);
        listView = (UltimateRecyclerView) findViewById(R.id.ListViewApproves);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(this, RecyclerView.VERTICAL, false, 300));
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, int position) {
                        // Ignores positions outside the item list, such as -1 or the load-more
                        // footer row, before indexing into it.
                        if (position < 0 || position >= adapter.getItems().size()) {
                            return;
                        }
                        ProcessItem selectedItem = adapter.getItems().get(position);
                        Intent intent = new Intent(ApprovesListActivity.this, WorkflowQuickViewActivity.class);
                        // The whole item travels as JSON alongside its process and request IDs.
                        intent.putExtra("ProcessItem", new Gson().toJson(selectedItem));
                        intent.putExtra("ProcessID", selectedItem.ProcessId);
                        intent.putExtra("RequestID", selectedItem.RequestId);
                        intent.putExtra("WorkflowItemType", 1);
                        intent.putExtra("WorkflowListStyle", 1);
                        intent.putExtra("IsShowListing", true);
                        intent.putExtra("ItemIndex", position);
                        // Only the tap path stores this activity in the application-wide store
                        // under the "ApprovesListActivity" key before launching.
                        EbaApplication.putStoredObject("ApprovesListActivity", ApprovesListActivity.this);
                        // Both the tap and the long-press launches use the same request code, so
                        // their results are handled by the same branch of onActivityResult.
                        new ActivityLauncher(ApprovesListActivity.this, intent, false,true, AppConstants.REQUEST_WORKFLOW_DETAIL_MYAPPROVING_LIST).execute();
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
                        if (position < 0 || position >= adapter.getItems().size()) {
                            return;
                        }
                        ProcessItem selectedItem = adapter.getItems().get(position);
                        Intent intent = new Intent(ApprovesListActivity.this, WorkflowDetailActivity.class);
                        intent.putExtra("ProcessItem", new Gson().toJson(selectedItem));
                        intent.putExtra("ProcessID", selectedItem.ProcessId);
                        intent.putExtra("RequestID", selectedItem.RequestId);
                        intent.putExtra("SelectedTab", 0);
                        new ActivityLauncher(ApprovesListActivity.this, intent, false,true, AppConstants.REQUEST_WORKFLOW_DETAIL_MYAPPROVING_LIST).execute();
                    }
                }));
        listView.setDefaultOnRefreshListener(() -> reloadData());
        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load-more waits 100 ms, then requests the page in pageIndex without a callback;
        // appendItems alone updates the list.
        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                Handler refreshHandler = new Handler();
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadApproves(pageIndex, "", projectName, null);
                    }
                }, 100);
            }
        });
        // The adapter starts empty and must exist before any load, because appendItems and the
        // click handlers read it.
        adapter = new ProcessAdapter(new ArrayList<ProcessItem>());
        listView.setAdapter(adapter);
        listView.hideEmptyView();
        // postDelayed on the main thread defers the first request until after onCreate has
        // finished, including setupToolbar.
        if (!hasLoaded) {
            Handler refreshHandler = new Handler();
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadApproves(0, "", projectName, null);
                }
            }, 100);
        }
    }

    /**
     * reloadData calls this before requesting page 0, so the new page replaces the old rows
     * instead of being appended after them.
     */
    public void resetList() {
        hasLoaded = false;
        pageIndex = 0;
        adapter.clearItems();
    }
    /*
      Overrides
   */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the shared request code with RESULT_OK. An empty list closes this screen at
        // once with RESULT_OK; otherwise dataChanged is set when the result carries a true
        // "IsChangeData" extra.
        if (requestCode == AppConstants.REQUEST_WORKFLOW_DETAIL_MYAPPROVING_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                if (adapter.getItemCount() == 0) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else if (data.getBooleanExtra("IsChangeData", false)) {
                    dataChanged = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approves_list_activity);
        // initViews must follow setContentView because it looks up R.id.ListViewApproves in that
        // layout.
        initViews(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onDestroy() {
        // Dismisses the shared progress dialog so it does not outlive this screen.
        AppHelper.getInstance(this).dismissProgress();
        super.onDestroy();
    }

    /*
     * Inner Classes
     */
    public class ProcessAdapter extends UltimateViewAdapter<ProcessAdapter.ItemViewHolder> {
        /**
         * The backing list, handed out live by getItems; the click handlers index it directly by
         * adapter position.
         */
        private final List<ProcessItem> items;

        public ProcessAdapter(List<ProcessItem> items) {
            this.items = items;
        }

        public void clearItems() {
            clearInternal(items);
        }

        public List<ProcessItem> getItems() {
            return items;
        }

        /**
         * Maps an adapter position to an item, taking one off when a custom header occupies
         * position 0. With a header, position 1 gives items[0]; a position past the end gives
         * null.
         */
        public ProcessItem getItem(final int position2) {
            int position = position2;
            if (customHeaderView != null) {
                position--;
            }
            if (position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public ItemViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ItemViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Binds only positions that map to a real item: 1 to size with a header, 0 to size-1
            // without. Footer and header rows are skipped.
            if (position < getItemCount() &&
                    (customHeaderView != null ? position <= items.size() : position < items.size()) &&
                    (customHeaderView == null || position > 0)) {
                final ProcessItem data = getItem(position);
                holder.projectNameView.setText(data.ProjectCaption);
                holder.projectDateView.setText(AppHelper.getInstance(ApprovesListActivity.this).normalizeDate(data.RequestDate));
                Integer count = 0;
                // Holders are recycled, so attribute rows from an earlier binding are cleared
                // before new ones are added.
                holder.attributeContainer.removeAllViews();
                // Shows at most four attributes and skips "ICON" without counting it. For ICON, A,
                // B, C, D, E this shows A through D.
                for (AttributeItem attribute : data.Attributes) {
                    if (attribute.Name.equals("ICON")) {
                        continue;
                    }
                    if (count == 4) {
                        break;
                    }
                    TextView labelView = new TextView(ApprovesListActivity.this);
                    TextView valueView = new TextView(ApprovesListActivity.this);
                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 100 dp to pixels, with +0.5 rounding on the int cast. At density
                    // 2.0 this gives 200.5, which becomes 200.
                    int fixedWidth = (int) (100.0f * scale + 0.5f);
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    labelView.setWidth(fixedWidth);
                    labelView.setText(attribute.Name);
                    labelView.setTextColor(Color.parseColor("#CF8D05"));
                    labelView.setSingleLine();
                    labelView.setEllipsize(TextUtils.TruncateAt.END);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    String rawValue = attribute.Value;
                    // Date attributes are normalized the same way as the item's request date.
                    if (attribute.IsDate) {
                        rawValue = AppHelper.getInstance(ApprovesListActivity.this).normalizeDate(rawValue);
                    }
                    valueView.setText(String.format(": %s", rawValue));
                    valueView.setTextColor(Color.parseColor("#424251"));
                    valueView.setMaxLines(2);
                    valueView.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout layout = new LinearLayout(ApprovesListActivity.this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    layout.setPadding(0, 0, 0, 7);
                    layout.addView(labelView);
                    layout.addView(valueView);
                    holder.attributeContainer.addView(layout);
                    count++;
                }
            }
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.workflow_management_tab_approved_list_fragment_list_item,
                    parent, false
            );
            // Always passes true, so each holder looks up its three views in the inflated item
            // layout.
            return new ItemViewHolder(view, true);
        }

        public void removeItem(int position) {
            removeInternal(items, position);
        }

        public void insert(List<ProcessItem> data) {
            insertInternal(data, items);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        /**
         * With useDefault false, the three view fields stay null.
         */
        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView projectNameView;
            public TextView projectDateView;
            public LinearLayout attributeContainer;

            public ItemViewHolder(View view, boolean useDefault) {
                super(view);
                if (useDefault) {
                    projectNameView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    projectDateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }
    }
}
