/*
 * Shows a paged history list of process items for the project named in the launching intent.
 * initViews builds the recycler view and schedules the first load. loadProcesses reads an optional
 * stored date range, requests one page through ProcessApi and passes the result to onItemsLoaded,
 * which appends it, advances pageNumber and switches load-more on or off against the expected
 * project count. Swipe-to-refresh clears the list and reloads from page 0, while load-more fetches
 * pageNumber. Leaving through back or the toolbar reports a confirmed delete to the caller.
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
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryNotificationListActivity extends BaseActivity {


    /**
     * Read directly by RecyclerItemListener, DeleteConfirmListener and RemoveItemRunnable.
     */
    public ProcessAdapter adapter;
    public String projectName, projectCaption;
    private UltimateRecyclerView recyclerView;
    /**
     * Zero-based index of the next page to request; it is incremented after each loaded page and
     * reset by clearList.
     */
    public Integer pageNumber = 0;
    /**
     * Expected total for the project, taken from the ProjectCount extra; load-more stays enabled
     * until the adapter holds at least this many items.
     */
    private int projectCount=0;


    /**
     * Sets RESULT_OK with IsChangeData only when a delete was confirmed; otherwise the activity
     * finishes with Android's default RESULT_CANCELED.
     */
    private void finishWithResult2() {
        if (dataChanged) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("IsChangeData", dataChanged);
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * Called by DeleteConfirmListener so that the caller is told about the change on exit.
     */
    void markDataChanged() {
        dataChanged = true;
    }

    /**
     * Runs on the UI thread after each page arrives. Example: with projectCount 25 and pages of 10
     * items, the counts 10 and 20 re-enable load-more and 25 disables it. With projectCount 0, the
     * first load always disables load-more.
     */
    private void onItemsLoaded(List<ProcessItem> items) {
        adapter.insert(items);

        if (adapter.getItemCount() >= projectCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }
        // The empty view is shown only after a load; initViews hides it before the first one.
        if (adapter.getItemCount() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
        // Advanced even when the page was empty, so the next load-more asks for the following
        // page.
        pageNumber++;
    }

    private void setupToolbar() {
        // The up arrow finishes through finishWithResult2, the same as the back button.
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(projectCaption);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult2();
            }
        });
    }

    /**
     * The optional callback is called only from the loader's onSuccess, with onSuccess and then
     * onFinish, both on the UI thread. The loader's own onFinish stops the refresh spinner.
     */
    public void loadProcesses(Integer page, String filter, String projectName, ProgressCallback<List<ProcessItem>> callback) {
        recyclerView.setRefreshing(true);

        String startDate = null;
        String finishDate = null;


        // The date filter is stored as JSON with startDate and finishDate; without one, both dates
        // stay null. If parsing fails, startDate may already be set while finishDate stays null,
        // and the request is still sent.
        if (AuthRepository.getInstance(this).getDateFilter() != null) {
            try {
                JSONObject partsDates = new JSONObject(AuthRepository.getInstance(this).getDateFilter());
                startDate = partsDates.getString("startDate");
                finishDate = partsDates.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        ProcessApi.getInstance(this).loadHistoryProcesses(page,filter,projectName,startDate,finishDate,1, new ProgressCallback<AllProcessItem>(this) {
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
            public void onSuccess(AllProcessItem allItems) {

                // collectProcessesType2 turns the AllProcessItem response into a flat list before
                // the UI update is posted.
                final List<ProcessItem> items = ProcessApi.getInstance(HistoryNotificationListActivity.this).collectProcessesType2(allItems);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onItemsLoaded(items);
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
     * Requires the launching intent to carry extras. ProjectCaption and ProjectName default to
     * empty and ProjectCount to 0 when they are absent.
     */
    public void initViews(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        projectCaption=bundle.getString("ProjectCaption", "");
        projectName = bundle.getString("ProjectName", "");
        projectCount=bundle.getInt("ProjectCount",0);

        recyclerView = (UltimateRecyclerView) findViewById(R.id.ListViewNotifications);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row taps are caught by an item touch listener on the inner RecyclerView, not by the view
        // holders.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView,new RecyclerItemListener(HistoryNotificationListActivity.this)));

        // A refresh waits 100 ms, clears the list and pageNumber, reloads page 0 and scrolls to
        // the top once that load succeeds.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearList();
                        loadProcesses(0,"",projectName, new ProgressCallback<List<ProcessItem>>(HistoryNotificationListActivity.this) {
                            @Override
                            public void onFinish() {
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> data) {
                            }
                        });
                    }
                }, 100);
            }
        });
        // Load-more requests pageNumber after 100 ms; the library's item count and last visible
        // position are ignored.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProcesses(pageNumber, "",projectName,null);
                    }
                }, 100);
            }
        });


        adapter = new ProcessAdapter(new ArrayList<ProcessItem>());

        recyclerView.setAdapter(adapter);
        recyclerView.hideEmptyView();


        // The first load is posted 100 ms later on the main thread, so it runs after onCreate has
        // also called setupToolbar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProcesses(0,"",projectName,null);
            }
        }, 100);
    }
    /**
     * With showLoading true, the list and pageNumber are reset first; otherwise page 0 is appended
     * to the items already shown.
     */
    public void reloadNotifications(boolean showLoading) {
        if (showLoading) {
            clearList();
        }
        loadProcesses(0,"",projectName,null);
    }
    public void clearList() {
        pageNumber=0;
        adapter.clear();
    }
    /**
     * Reacts only to the quick view launched with STATE_11: if it returns OK while the list is
     * empty, this screen also finishes with RESULT_OK, without IsChangeData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstants.STATE_11 && resultCode == RESULT_OK) {
            if(adapter.getItemCount()==0) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult2();
    }

    /**
     * initViews must run before setupToolbar, which uses the projectCaption that initViews reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list_activity);

        initViews(savedInstanceState);
        setupToolbar();
    }


    /**
     * Adapter over one list of ProcessItem; every row uses one layout, and no header or footer
     * holders are created.
     */
    public class ProcessAdapter extends UltimateViewAdapter<ProcessAdapter.ItemViewHolder> {

        /**
         * With isItem false all three views stay null; onCreateViewHolder always passes true.
         */
        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView titleView, dateView;
            public LinearLayout attributeContainer;

            public ItemViewHolder(final View itemView, boolean isItem) {
                super(itemView);

                if (isItem) {
                    titleView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    dateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    attributeContainer = (LinearLayout) itemView.findViewById(R.id.PnlAttributeFieldContainer);
                }
            }
        }

        /**
         * Shares its instance with originalItems; the library helpers insertInternal,
         * removeInternal and clearInternal are given this list.
         */
        final List<ProcessItem> items;
        private final List<ProcessItem> originalItems;

        public ProcessAdapter(List<ProcessItem> items) {
            this.items = items;
            originalItems = items;
        }

        /**
         * Used by clearList before a page-0 reload.
         */
        public void clear() {
            clearInternal(items);
        }

        public List<ProcessItem> getItems() {
            return items;
        }

        /**
         * Subtracts one when a custom header is set, so with a header, adapter position 3 returns
         * items[2]. Positions past the end return null.
         */
        public ProcessItem getItem(int i) {
            if (customHeaderView != null) {
                i--;
            }
            if (i < items.size()) {
                return items.get(i);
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
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            // Binds only real item rows: the position must be below getItemCount, inside the list
            // (allowing the extra slot when a header exists) and not the header at position 0.
            if (position < getItemCount()
                    && (customHeaderView != null ? position <= items
                    .size() : position < items.size())
                    && (customHeaderView == null || position > 0)) {
                ProcessItem processItem = getItem(position);
                viewHolder.titleView.setText(processItem.ProjectCaption);

                // The request date and every attribute flagged IsDate both go through
                // AppHelper.normalizeDate.
                viewHolder.dateView.setText(AppHelper.getInstance(HistoryNotificationListActivity.this).normalizeDate(processItem.RequestDate));

                // At most four attributes (ICON excluded) are shown per item
                Integer selectedAttrIndex = 0;
                // Cleared first because a recycled holder still holds the previous item's
                // attribute rows.
                viewHolder.attributeContainer.removeAllViews();
                for (AttributeItem attrItem : processItem.Attributes) {
                    if (attrItem.Name.equals("ICON") == true) {
                        continue;
                    }
                    if (selectedAttrIndex == 4) {
                        break;
                    }
                    TextView txtFieldCaption = new TextView(HistoryNotificationListActivity.this);
                    TextView txtFieldValue = new TextView(HistoryNotificationListActivity.this);
                    float widthScale = HistoryNotificationListActivity.this.getResources().getDisplayMetrics().density;
                    // Converts 100 dp to pixels with rounding: density 2.0 gives 200.5 and then
                    // 200 px, and density 1.5 gives 150 px.
                    int editTextWidthDp = (int) ((100 * widthScale) + 0.5f);
                    txtFieldCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    txtFieldCaption.setWidth(editTextWidthDp);
                    txtFieldCaption.setText(attrItem.Name);
                    txtFieldCaption.setTextColor(Color.parseColor("#CF8D05"));
                    txtFieldCaption.setSingleLine();
                    txtFieldCaption.setEllipsize(TextUtils.TruncateAt.END);

                    txtFieldValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    String strValue = attrItem.Value;
                    if (attrItem.IsDate == true) {
                        strValue = AppHelper.getInstance(HistoryNotificationListActivity.this).normalizeDate(strValue);
                    }
                    // The value column shows ": value" and wraps to at most two lines.
                    txtFieldValue.setText(String.format(": %s", strValue));
                    txtFieldValue.setTextColor(Color.parseColor("#424251"));
                    txtFieldValue.setMaxLines(2);
                    txtFieldValue.setEllipsize(TextUtils.TruncateAt.END);

                    LinearLayout hLayout = new LinearLayout(HistoryNotificationListActivity.this);
                    hLayout.setOrientation(LinearLayout.HORIZONTAL);
                    hLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The bottom padding is 7 raw pixels, not dp.
                    hLayout.setPadding(0, 0, 0, 7);
                    hLayout.addView(txtFieldCaption);
                    hLayout.addView(txtFieldValue);
                    viewHolder.attributeContainer.addView(hLayout);

                    // Counts only rendered attributes, so skipped ICON entries do not use up any
                    // of the four slots.
                    selectedAttrIndex++;
                }
            }
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        /**
         * Reports list entries only; getItemCount, which onItemsLoaded uses, comes from
         * UltimateViewAdapter.
         */
        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            // Every row uses the same list item layout, and passing true makes the holder look up
            // its three views.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_notification_list_fragment_list_item, parent, false);
            return new ItemViewHolder(v, true);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        /**
         * Called by RemoveItemRunnable with the position captured at the long press.
         */
        public void removeItem(int position) {
            removeInternal(items, position);
        }

        /**
         * Appends a loaded page; it is called only from onItemsLoaded.
         */
        public void insert(List<ProcessItem> moreItems) {
            insertInternal(moreItems, items);


        }

    }
}
