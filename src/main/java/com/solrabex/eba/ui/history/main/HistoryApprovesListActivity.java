/*
 * Shows a paged list of history processes for one project, loaded through ProcessApi, and opens a
 * quick-view screen for a tapped row. initViews reads the project caption, name and expected total
 * from intent extras, wires the tap, pull-to-refresh and load-more handlers, and schedules the
 * first load. loadProcesses reads an optional stored date filter and requests results from a given
 * skip value. On the UI thread it hands the items to appendItems, which grows the adapter, toggles
 * load-more and the empty view, and advances pageIndex. Coming back from the quick view either
 * closes an empty list or sets the change flag.
 */
package com.solrabex.eba.ui.history.main;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.history.quickview.HistoryWorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryApprovesListActivity extends BaseActivity {

    private UltimateRecyclerView listView;
    public String projectCaption;
    public String projectName;
    public ProcessAdapter adapter;
    /**
     * Number of appends since the last reset. Load-more passes it unchanged as the skip argument,
     * and refresh and the first load pass 0.
     */
    public Integer pageIndex = 0;
    /**
     * False until the first append, and false again after resetList. initViews only schedules the
     * first load while it is false.
     */
    public boolean dataLoaded = false;
    /**
     * Expected total from the "ProjectCount" extra. Load-more stays enabled while the adapter
     * holds fewer items. With the default of 0, it is disabled after the first append.
     */
    private int projectCount = 0;

    //region EVENT MANAGEMENT
    private void initToolbar(){
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(projectCaption);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }
    //endregion

    //region UI METHODS
    public void initViews(Bundle savedInstanceState){
        Bundle extras = getIntent().getExtras();
        projectCaption = extras.getString("ProjectCaption", "");
        projectName = extras.getString("ProjectName", "");
        projectCount = extras.getInt("ProjectCount", 0);
        listView = (UltimateRecyclerView)findViewById(R.id.ListViewApproves);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300));
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // Positions outside the loaded items are ignored before indexing into the list.
                if (position < 0 || position >= adapter.items.size())
                    return;
                ProcessItem item = adapter.items.get(position);
                Intent intent = new Intent(HistoryApprovesListActivity.this, HistoryWorkflowQuickViewActivity.class);
                // The quick view receives the whole item as Gson JSON along with its ids and its
                // position in this list.
                intent.putExtra("ProcessItem", new Gson().toJson(item));
                intent.putExtra("ProcessID", item.ProcessId);
                intent.putExtra("RequestID", item.RequestId);
                intent.putExtra("WorkflowItemType", 1);
                intent.putExtra("WorkflowListStyle", 1);
                intent.putExtra("IsShowListing", true);
                intent.putExtra("ItemIndex", position);

                // This screen is stored in the application's object store under its class name
                // before launching. The launch uses STATE_11, the request code that
                // onActivityResult checks.
                EbaApplication.putStoredObject("HistoryApprovesListActivity", HistoryApprovesListActivity.this);
                ActivityLauncher activityLauncher = new ActivityLauncher(HistoryApprovesListActivity.this, intent,
                        false, true, AppConstants.STATE_11);

                activityLauncher.execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

            }
        }));

        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 100 ms, clears the list and pageIndex, and then loads from skip 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetList();
                        loadProcesses(0, "", projectName, new ProgressCallback<List<ProcessItem>>(HistoryApprovesListActivity.this) {
                            @Override
                            public void onFinish() {
                                // Only loadProcesses calls this, after a successful append, so
                                // scrolling to the top waits until the new first page is in the
                                // adapter.
                                listView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> data) {

                            }
                        });
                    }
                }, 100);
            }
        });

        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No callback here, so appendItems alone decides whether load-more stays
                        // enabled.
                        loadProcesses(pageIndex, "", projectName, null);
                    }
                }, 100);
            }
        });

        adapter = new ProcessAdapter(new ArrayList<ProcessItem>());
        listView.setAdapter(adapter);
        listView.hideEmptyView();

        if(!dataLoaded) {
            // First load of skip 0, posted 100 ms later so it runs after onCreate has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProcesses(0, "", projectName, null);
                }
            }, 100);
        }
    }

    /**
     * Takes each result page, given as a list of items, and adds it to the list. For example, with
     * projectCount 25 and pages of 10, the first two appends leave load-more on (10 and 20 are
     * below 25) and the third turns it off (30 ≥ 25).
     */
    private void appendItems(List<ProcessItem> items){
        adapter.insert(items);

        if(adapter.getItemCount() >= projectCount) {
            listView.disableLoadmore();
        }else {
            listView.reenableLoadmore();
        }

        // The empty view appears only when the adapter count is zero after the insert, so an empty
        // later page leaves earlier rows visible.
        if(adapter.getItemCount() == 0)
            listView.showEmptyView();
        else
            listView.hideEmptyView();

        dataLoaded = true;
        // Advances once per append, even for an empty page.
        pageIndex++;
    }

    /**
     * Returns the list to its first-load state. Callers load skip 0 afterwards.
     */
    public void resetList() {
        dataLoaded = false;
        pageIndex = 0;
        adapter.clearItems();
    }
    //endregion

    //region OVERRIDES AND IMPLEMENTS

    @Override
    public void onBackPressed() {
        // Back and the toolbar's navigation button both leave through finishWithResult.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the quick view returns OK and the list holds no items, this screen closes with
        // RESULT_OK as well. Otherwise an IsChangeData extra of true sets dataChanged. Other
        // request or result codes do nothing here, and super is not called.
        if (requestCode == AppConstants.STATE_11 && resultCode == RESULT_OK) {
            if(adapter.getItemCount() == 0) {
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
            } else if (data != null){
                if (data.getBooleanExtra("IsChangeData", false)) {
                    dataChanged = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approves_list_activity);

        // initViews must run first, because initToolbar uses the projectCaption that it reads.
        initViews(savedInstanceState);
        initToolbar();
    }
    //endregion

    //region CUSTOM ADAPTERS

    public class ProcessAdapter extends UltimateViewAdapter<ProcessAdapter.ProcessViewHolder> {
        /**
         * The adapter's own list. insert, clearItems and removeItem all go through the base
         * class's internal helpers on it, and the tap handler reads it directly.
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
         * Shifts the position by one when a custom header view is present. For example, position 1
         * gives items[0]. Positions past the end return null.
         */
        public ProcessItem getItem(int position){
            if(customHeaderView != null)
                position -= 1;
            if (position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public ProcessViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ProcessViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(final ProcessViewHolder holder, int position) {
            // With a header present, position 0 is the header and positions 1 to items.size() map
            // to items. Without one, valid positions run from 0 to items.size() - 1. Anything else
            // is left unbound.
            if(position >= getItemCount())
                return;

            if(customHeaderView != null) {
                if (position > items.size())
                    return;
            } else {
                if(position >= items.size())
                    return;
            }

            if(customHeaderView != null) {
                if (position <= 0)
                    return;
            }

            ProcessItem item = getItem(position);

            holder.titleView.setText(item.ProjectCaption);
            holder.dateView.setText(AppHelper.getInstance(HistoryApprovesListActivity.this).normalizeDate(item.RequestDate));
            Integer counter = 0;
            // Rows are recycled, so attribute views from a previous bind are removed before new
            // ones are added.
            holder.attributesContainer.removeAllViews();

            for(AttributeItem attrItem : item.Attributes){
                // ICON attributes are skipped and do not count toward the limit of four.
                if(attrItem.Name.equals("ICON"))
                    continue;

                // Show at most four attributes per item
                if(counter == 4)
                    break;
                TextView txtFieldName = new TextView(HistoryApprovesListActivity.this);
                TextView txtNormalField = new TextView(HistoryApprovesListActivity.this);

                // The name column is 100 dp wide, converted to pixels with rounding. At density
                // 2.75 this gives 275 + 0.5, so 275 pixels.
                float dp = 100f;
                float fpixels = getResources().getDisplayMetrics().density * dp;
                int pixels = (int) (fpixels + 0.5f);

                txtFieldName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtFieldName.setWidth(pixels);
                txtFieldName.setText(attrItem.Name);
                txtFieldName.setTextColor(Color.parseColor("#CF8D05"));
                txtFieldName.setSingleLine();
                txtFieldName.setEllipsize(TextUtils.TruncateAt.END);

                txtNormalField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String value = attrItem.Value;
                // Values marked IsDate go through the same normalizeDate formatting as the request
                // date.
                if(attrItem.IsDate)
                    value = AppHelper.getInstance(HistoryApprovesListActivity.this).normalizeDate(value);
                txtNormalField.setText(String.format(": %s", value));
                txtNormalField.setTextColor(Color.parseColor("#424251"));
                txtNormalField.setMaxLines(2);
                txtNormalField.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout pnlAttribute = new LinearLayout(HistoryApprovesListActivity.this);
                pnlAttribute.setOrientation(LinearLayout.HORIZONTAL);
                pnlAttribute.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                pnlAttribute.setPadding(0, 0, 0, 7);
                pnlAttribute.addView(txtFieldName);
                pnlAttribute.addView(txtNormalField);

                holder.attributesContainer.addView(pnlAttribute);
                counter++;
            }
        }

        @Override
        public ProcessViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
            // Every row is built as an item holder. The header and footer factories return null.
            return new ProcessViewHolder(view, true);
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) { }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        public class ProcessViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView titleView;
            public TextView dateView;
            public LinearLayout attributesContainer;

            public ProcessViewHolder(View itemView, boolean isItem) {
                super(itemView);
                
                if (isItem) {
                    titleView = (TextView)itemView.findViewById(R.id.TxtProjectName);
                    dateView = (TextView)itemView.findViewById(R.id.TxtProjectDate);
                    attributesContainer = (LinearLayout)itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }

        /**
         * removeItem and insert also go through the base class's internal helpers on items.
         */
        public void removeItem(int position) {
            removeInternal(items, position);
        }

        public void insert(List<ProcessItem> items) {
            insertInternal(items, this.items);
        }

        @Override
        public int getAdapterItemCount() {
            // Counts data items only. loadProcesses and the tap handler rely on this through
            // items.size().
            return items.size();
        }
    }
    //endregion

    //region API METHODS

    public void loadProcesses(Integer skip, String approvalStatus, String projectName, final ProgressCallback<List<ProcessItem>> callback){
        // The spinner is turned off in the API callback's onFinish, on the UI thread.
        listView.setRefreshing(true);
        String startDate = null;
        String endDate =null;

        // The stored filter is a JSON string with startDate and finishDate. If parsing fails, both
        // dates stay null. If only finishDate is missing, the start date is kept and the end date
        // stays null.
        if(AuthRepository.getInstance(this).getDateFilter() != null){
            try {
                JSONObject dateFilter = new JSONObject(AuthRepository.getInstance(this).getDateFilter());
                startDate = dateFilter.getString("startDate");
                endDate = dateFilter.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        ProcessApi.getInstance(this).loadHistoryProcesses(skip, approvalStatus, projectName, startDate, endDate, 0, new ProgressCallback<AllProcessItem>(HistoryApprovesListActivity.this) {
            @Override
            public void onSuccess(AllProcessItem data) {
                // Items are converted in the callback's own thread. Adapter and view changes are
                // posted to the UI thread because they touch views.
                final List<ProcessItem> items = ProcessApi.getInstance(HistoryApprovesListActivity.this).collectProcessesType1(data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendItems(items);

                        // The caller's callback gets onSuccess and then onFinish only after a
                        // successful append. Without a success, it is not called at all.
                        if(callback != null) {
                            callback.onSuccess(items);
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
    //endregion
}
