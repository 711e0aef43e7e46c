/*
 * Shows one project's sent history items as a paged, pull-to-refresh list, with the project
 * caption, name and item total taken from the launching intent's extras. Each load reads an
 * optional start/finish date filter from AuthRepository, requests one page through ProcessApi and
 * converts the response with collectProcessesType4. The converted items are then appended to
 * ProcessAdapter on the UI thread. The shared fields nextPage and loaded track paging and are
 * reset together with the adapter by resetPaging. Tapping a row opens
 * HistoryWorkflowQuickViewActivity for a result, and onActivityResult decides whether to close
 * this list or mark the data as changed.
 */
package com.solrabex.eba.ui.history.main;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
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

public class HistorySentItemsListActivity extends BaseActivity {

    /**
     * Read from the "ProjectCaption" extra in initViews and used as the toolbar title.
     */
    public String projectCaption;
    public String projectName;
    /**
     * Zero-based index of the next page to request, advanced after each page is appended and set
     * back to 0 by resetPaging.
     */
    public Integer nextPage = 0;
    public boolean loaded = false;
    private UltimateRecyclerView recyclerView;
    public ProcessAdapter adapter;
    /**
     * Expected total number of items, from the "ProjectCount" extra with 0 as the fallback; it
     * decides when load-more is switched off.
     */
    private int projectCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the quick view launched with request code STATE_11 in the item click
        // handler are handled here; other results and cancelled returns are ignored.
        if (requestCode == AppConstants.STATE_11 && resultCode == Activity.RESULT_OK) {
            // If the list holds no items when the quick view returns, this screen closes itself
            // with RESULT_OK instead of staying empty.
            if (adapter.getItemCount() == 0) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                // The quick view reports edits through the "IsChangeData" extra; only a true value
                // sets the inherited dataChanged flag, so an earlier true is never cleared here.
                boolean isChangeData = data.getBooleanExtra("IsChangeData", false);
                if (isChangeData) {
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

        initViews(savedInstanceState);
        setupToolbar();
    }

    /**
     * Appends one page and then compares the adapter count with projectCount. With a total of 25
     * and pages of 10, counts of 10 and 20 keep load-more on, and 25 turns it off. A missing total
     * of 0 turns it off after the first page.
     */
    private void addProcesses(List<ProcessItem> items) {
        adapter.insert(items);

        if (adapter.getItemCount() >= this.projectCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }

        if (adapter.getItemCount() == 0)
            recyclerView.showEmptyView();
        else
            recyclerView.hideEmptyView();

        loaded = true;
        // The page index advances even when the returned page is empty.
        nextPage++;
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.projectCaption);

        // The toolbar's up arrow goes through the same finishWithResult path as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Starts the refresh spinner and builds the date range. If no filter is stored, or its JSON
     * cannot be parsed, the missing dates stay null and the request still goes out.
     */
    public void loadProcesses(Integer page, String q, final String projectName, final ProgressCallback<List<ProcessItem>> callback) {
        recyclerView.setRefreshing(true);

        String dates = AuthRepository.getInstance(this).getDateFilter();
        String startDate = null, finishDate = null;
        if (dates != null) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(AuthRepository.getInstance(this).getDateFilter());
                startDate  = jsonObj.getString("startDate");
                finishDate  = jsonObj.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        // The spinner is cleared in onFinish. The caller's callback is only called after a
        // successful page, first onSuccess and then onFinish, once the items have been appended.
        ProcessApi.getInstance(this).loadHistoryProcesses(page, q, projectName, startDate, finishDate, 2, new ProgressCallback<AllProcessItem>(this) {

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(AllProcessItem data) {
                // Conversion runs on the callback's thread. Only the adapter and view updates are
                // posted to the UI thread.
                final List<ProcessItem> processes = ProcessApi.getInstance(HistorySentItemsListActivity.this).collectProcessesType4(data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addProcesses(processes);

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
     * Reads the intent extras and sets up the list with a vertical smooth-scrolling layout
     * manager. It then wires up item taps, pull-to-refresh and load-more, attaches an empty
     * adapter and requests page 0.
     */
    public void initViews(Bundle savedInstanceState) {
        Bundle extras = this.getIntent().getExtras();

        projectCaption = extras.getString("ProjectCaption", "");
        projectName = extras.getString("ProjectName", "");
        projectCount = extras.getInt("ProjectCount", 0);

        recyclerView = findViewById(R.id.ListViewApproves);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300));
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // Taps outside the current item list are ignored, so a row being removed or
                // refreshed cannot index past the end.
                if (position < 0 || position >= adapter.getItems().size())
                    return;
                ProcessItem selectedItem = adapter.getItems().get(position);

                Intent intent = new Intent(HistorySentItemsListActivity.this, HistoryWorkflowQuickViewActivity.class);
                // Passes the tapped item to the quick view serialized as JSON, along with its
                // process and request ids and its position in this list.
                intent.putExtra("ProcessItem", new Gson().toJson(selectedItem));
                intent.putExtra("ProcessID", selectedItem.ProcessId);
                intent.putExtra("RequestID", selectedItem.RequestId);
                intent.putExtra("WorkflowItemType", 4);
                intent.putExtra("WorkflowListStyle", 1);
                intent.putExtra("IsShowListing", true);

                intent.putExtra("ItemIndex", position);
                // Registers this activity in the application's stored objects under the
                // "HistorySentItemsListActivity" key before launching.
                EbaApplication.putStoredObject("HistorySentItemsListActivity", HistorySentItemsListActivity.this);

                new ActivityLauncher(HistorySentItemsListActivity.this, intent, false, true, AppConstants.STATE_11).execute();

            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
            }
        }));

        // Refresh clears the list and paging state first and then requests page 0. After a
        // successful load it scrolls back to the top.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPaging();

                        loadProcesses(0, "", projectName, new ProgressCallback<List<ProcessItem>>(HistorySentItemsListActivity.this) {
                            @Override
                            public void onSuccess(List<ProcessItem> data) { }

                            @Override
                            public void onFinish() {
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }, 100);
            }
        });

        // Load-more requests whatever page nextPage currently points to. The callback is null
        // because addProcesses already does all the list updates.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProcesses(nextPage, "", projectName, null);
                    }
                }, 100);
            }
        });

        adapter = new ProcessAdapter(new ArrayList<ProcessItem>());
        recyclerView.setAdapter(adapter);
        recyclerView.hideEmptyView();

        // Run it first time
        if (!this.loaded) {
            // On a new instance loaded is still false, so page 0 is requested shortly after the
            // views are set up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProcesses(0, "", projectName, null);
                }
            }, 100);
        }
    }

    /**
     * Must run before reloading from page 0; otherwise the next page would be appended to the old
     * items.
     */
    public void resetPaging() {
        loaded = false;
        nextPage = 0;
        adapter.clear();
    }

    /**
     * Holds the loaded ProcessItem list and binds each item to a row with a caption, a date and up
     * to four attribute lines.
     */
    public class ProcessAdapter extends UltimateViewAdapter<ProcessAdapter.ViewHolder> {

        private final List<ProcessItem> items;

        public void clear() {
            clearInternal(items);
        }

        public List<ProcessItem> getItems() {
            return this.items;
        }

        public ProcessAdapter(List<ProcessItem> items) {
            this.items = items;
        }

        /**
         * Maps a list position to an item, allowing for an optional custom header. With a header,
         * position 1 gives items[0]. A position past the end returns null.
         */
        public ProcessItem getItem(int index) {
            if (this.customHeaderView != null)
                index -= 1;

            if(index < this.items.size())
                return this.items.get(index);

            return null;
        }

        @Override
        public ViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Every created holder is a data row, so its child views are always looked up.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v, true);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Binds only positions that map to an item. Without a header these are 0 to size-1;
            // with a header they are 1 to size, because position 0 is the header.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {
                ProcessItem data = getItem(position);

                holder.projectNameView.setText(data.ProjectCaption);
                holder.projectDateView.setText(AppHelper.getInstance(HistorySentItemsListActivity.this).normalizeDate(data.RequestDate));

                // Counts the attribute lines actually added. "ICON" entries are skipped before the
                // check, so they never use up one of the four slots.
                Integer i = 0;

                // Holders are reused, so attribute lines left from a previously bound item are
                // removed first.
                holder.attributesContainer.removeAllViews();
                for (AttributeItem item : data.Attributes) {
                    if (item.Name.equals("ICON")) continue;

                    // Stops after four lines. For attributes ICON, A, B, C, D, E only A to D are
                    // shown.
                    if (i == 4)
                        break;

                    TextView caption = new TextView(HistorySentItemsListActivity.this);
                    TextView value = new TextView(HistorySentItemsListActivity.this);

                    final float scale = HistorySentItemsListActivity.this.getResources().getDisplayMetrics().density;
                    // Converts a 100dp caption width to pixels, rounded to nearest. At density 2.0
                    // this is 200 pixels.
                    int pixels = (int) (100 * scale + 0.5f);

                    caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    caption.setWidth(pixels);
                    caption.setText(item.Name);
                    caption.setTextColor(Color.parseColor("#CF8D05"));
                    caption.setSingleLine();
                    caption.setEllipsize(TextUtils.TruncateAt.END);

                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    String str = item.Value;

                    if (item.IsDate) {
                        // Values flagged as dates get the same normalizeDate formatting as the
                        // request date above.
                        str = AppHelper.getInstance(HistorySentItemsListActivity.this).normalizeDate(str);
                    }

                    value.setText(String.format(": %s", str));
                    value.setTextColor(Color.parseColor("#424251"));
                    value.setMaxLines(2);
                    value.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout fieldLine = new LinearLayout(HistorySentItemsListActivity.this);
                    fieldLine.setOrientation(LinearLayout.HORIZONTAL);
                    fieldLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    fieldLine.setPadding(0, 0, 0, 7);
                    fieldLine.addView(caption);
                    fieldLine.addView(value);
                    holder.attributesContainer.addView(fieldLine);

                    i++;
                }
            }
        }

        /**
         * Counts only loaded items, without any header or footer.
         */
        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            return;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        /**
         * Appends through the library's insertInternal into the same list that getItems returns.
         */
        public void insert(List<ProcessItem> items) {
                insertInternal(items, this.items);
        }

        public class ViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView projectNameView;
            public TextView projectDateView;
            public LinearLayout attributesContainer;

            /**
             * With isItem false the view fields stay null.
             */
            public ViewHolder(View itemView, boolean isItem) {
                super(itemView);

                if (isItem) {
                    projectNameView = itemView.findViewById(R.id.TxtProjectName);
                    projectDateView = itemView.findViewById(R.id.TxtProjectDate);
                    attributesContainer = itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }
    }
}
