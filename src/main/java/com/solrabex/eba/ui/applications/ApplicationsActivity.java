/*
 * Shows one level of a tree of applications as an alphabetically sorted list with sticky
 * first-letter headers. The top level is fetched from the server through ApplicationApi. Deeper
 * levels receive their children as JSON that the parent screen stores in EbaApplication under
 * "ApplicationsData" before launching a new instance of this activity. Tapping a node with
 * children opens that next level. Tapping a leaf asks the server to open it, then launches either
 * the workflow detail screen or a web browser. The adapter normally reads the shared allItems
 * list, but the search box swaps in a filtered copy until showItems or clearItems points it back.
 */
package com.solrabex.eba.ui.applications;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.ApplicationApi;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllApplicationsItem;
import com.solrabex.eba.restApi.models.ApplicationChildsItem;
import com.solrabex.eba.restApi.models.ApplicationDetailItem;
import com.solrabex.eba.ui.general.webbrowser.WebBrowserActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import androidx.core.view.MenuItemCompat;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ApplicationsActivity extends BaseActivity {
    private UltimateRecyclerView recyclerView;
    private ApplicationAdapter adapter;

    /**
     * Backing list that showItems fills and sorts; the search filter always reads from it, so
     * filtering never loses items.
     */
    private final List<ApplicationChildsItem> allItems = new ArrayList<>();
    /**
     * Children decoded from stored JSON in initViews; null there means this is the top level and
     * data must come from the server.
     */
    private List<ApplicationChildsItem> cachedItems = new ArrayList<>();

    /**
     * Cleared for nested levels, whose data came from the parent screen and cannot be reloaded
     * from the server here.
     */
    private boolean refreshFromServer = true;

    /**
     * JSON of this level's children, written to the saved state so a recreated activity can
     * rebuild its list after the shared store entry has been cleared.
     */
    private String storedChildren;

    /**
     * Pull-to-refresh handler; the no-argument Handler posts to the calling thread's looper and
     * runs refresh 100 ms later.
     */
    private void scheduleRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(this::refresh, 100L);
    }
    
    /**
     * Resets cachedItems to an empty list, so it is no longer null, then starts the server load.
     */
    private void reloadApplications() {
        cachedItems = new ArrayList<>();
        fetchApplications();
    }

    /**
     * The top level clears its items first so the fetched list replaces them instead of appending;
     * nested levels only stop the spinner.
     */
    private void refresh() {
        if (refreshFromServer) {
            clearItems();
            fetchApplications();
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Points the adapter back at allItems, undoing any search filter, adds the new items, then
     * sorts. A primary-strength collator compares "ali" and "Ali" as equal, so case does not split
     * them. The empty view follows the adapter's count afterwards.
     */
    private void showItems(List<ApplicationChildsItem> items) {
        adapter.items = allItems;
        adapter.insertInternal(items, allItems);

        int size = allItems.size();
        if (size > 0) {
            Collections.sort(allItems, (userItem, usersItem2) -> {
                Collator collator = Collator.getInstance(Locale.getDefault());
                collator.setStrength(Collator.PRIMARY); // primary strength ignores case and accent differences
                return collator.compare(userItem.caption, usersItem2.caption);
            });
        }
        adapter.notifyDataSetChanged();

        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
    }

    /**
     * Repoints the adapter at allItems before clearing it, so the shared list is emptied even
     * after a search swapped in a copy.
     */
    private void clearItems() {
        adapter.items = allItems;
        adapter.clearInternal(allItems);
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Default title for the top level; nested levels replace it with the Caption extra in
        // initViews.
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701191", "uygulamalar"));
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * The callback may run off the UI thread, so every view change is posted with runOnUiThread.
     * onFinish hides the spinner that this method turns on.
     */
    public void fetchApplications() {
        recyclerView.setRefreshing(true);
        ApplicationApi.getInstance(this).getApplications(new ProgressCallback<AllApplicationsItem>(this) {
            private void hideRefresh() {
                recyclerView.setRefreshing(false);
            }

            private void showList(List<ApplicationChildsItem> items) {
                showItems(items);
            }

            @Override
            public void onFinish() {
                runOnUiThread(this::hideRefresh);
            }

            @Override
            public void onSuccess(AllApplicationsItem applicationsItem) {
                // A missing node or an empty child list adds nothing, so the empty view is shown
                // when the list holds no items.
                if (applicationsItem.NodeItem == null || applicationsItem.NodeItem.childs.size() <= 0) {
                    runOnUiThread(() -> showList(new ArrayList<>()));
                    return;
                }

                // Only this node's direct children are listed; each child keeps its own childs for
                // the next level.
                final List<ApplicationChildsItem> appList = applicationsItem.NodeItem.childs;
                runOnUiThread(() -> showList(appList));
            }
        });
    }

    /**
     * Must run after setContentView and setupToolbar, since it looks up the list view and sets the
     * action bar title.
     */
    public void initViews() {
        this.recyclerView = findViewById(R.id.ListViewApplications);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        this.adapter = new ApplicationAdapter(allItems);
        recyclerView.setAdapter(adapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.hideEmptyView();
        // Item taps are read on the library's inner RecyclerView, and the position is mapped to an
        // item through the adapter's getItem.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            private void showLoading() {
                AppHelper.getInstance(ApplicationsActivity.this)
                        .showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lütfen_bekleyiniz"));
            }

            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                ApplicationChildsItem item = adapter.getItem(position);
                // A node with children opens another instance of this screen. The JSON placed in
                // the shared store is read and removed by that instance's initViews.
                if (item.childs.size() > 0) {
                    Intent i = new Intent(ApplicationsActivity.this, ApplicationsActivity.class);
                    i.putExtra("Caption", item.caption);
                    Gson gson = new Gson();
                    EbaApplication.putStoredObject(
                            "ApplicationsData",
                            gson.toJson(item.childs));

                    new ActivityLauncher(ApplicationsActivity.this, i, false).execute();
                } else {
                    // The code treats nodeType 1 as a workflow; every other type opens as a URL.
                    final boolean isWorkflow;
                    if (item.nodeType == 1) {
                        isWorkflow = true;
                    } else {
                        isWorkflow = false;
                    }
                    // The progress dialog opens before the request starts, and onFinish below
                    // dismisses it.
                    runOnUiThread(() -> showLoading());
                    ApplicationApi.getInstance(ApplicationsActivity.this).openApplication(item.id, isWorkflow, new ProgressCallback<ApplicationDetailItem>(ApplicationsActivity.this) {
                        private void hideLoading() {
                            AppHelper.getInstance(ApplicationsActivity.this).dismissProgress();
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(this::hideLoading);
                        }

                        @Override
                        public void onSuccess(ApplicationDetailItem appDetailItem) {
                            Intent intent;
                            // Workflows need the process and request IDs returned by the server.
                            // Other applications open the returned URL in the in-app browser.
                            if (isWorkflow) {
                                intent = new Intent(ApplicationsActivity.this, WorkflowDetailActivity.class);
                                intent.putExtra("ProcessID", appDetailItem.ProcessId);
                                intent.putExtra("RequestID", appDetailItem.RequestId);
                            } else {
                                intent = new Intent(ApplicationsActivity.this, WebBrowserActivity.class);
                                intent.putExtra("Url", appDetailItem.AppUrl);
                            }

                            new ActivityLauncher(ApplicationsActivity.this, intent, false).execute();
                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
            }
        }));
        recyclerView.setDefaultOnRefreshListener(this::scheduleRefresh);
        // Nested levels get their data from the parent screen, which stores its children as JSON
        // under "ApplicationsData" before launching. When nothing is stored and no saved copy
        // exists, this is the top level and the list is loaded from the server instead.
        Object storedObject = EbaApplication.getStoredObject("ApplicationsData");
        // After the activity is recreated, the store entry is already gone, so the JSON restored
        // from the saved state is used instead.
        if (storedObject == null) storedObject = storedChildren;
        if (storedObject == null) {
            cachedItems = null;
        } else {
            Type type = new TypeToken<ArrayList<ApplicationChildsItem>>() {
            }.getType();
            cachedItems =
                    new Gson().fromJson(storedObject.toString(), type);
            storedChildren = storedObject.toString();
            // Clearing the key means only this instance consumes it; a later instance launched
            // with nothing stored loads the top level from the server.
            EbaApplication.putStoredObject("ApplicationsData", null);
        }

        String title = getIntent().getStringExtra("Caption");
        if (cachedItems == null) {
            // Top level: the first load is delayed 100 ms, matching the pull-to-refresh delay.
            new android.os.Handler().postDelayed(() -> reloadApplications(), 100);
            getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701191", "uygulamalar"));
        } else {
            // Nested level: the list comes only from the parent, so refresh stops reloading and
            // the title is the tapped node's caption.
            refreshFromServer = false;
            showItems(cachedItems);
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applications_activity);
        setupToolbar();
        // Restores this level's children JSON before initViews reads it.
        if (savedInstanceState != null) {
            storedChildren = savedInstanceState.getString("ApplicationsData");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the children JSON so a recreated nested screen does not fall back to loading the
        // top level.
        outState.putString("ApplicationsData", storedChildren);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_application_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Returns to the workflow management screen; CLEAR_TOP with SINGLE_TOP closes the screens
        // above an existing instance instead of stacking a new one.
        if (id == R.id.home) {
            Intent intent = new Intent(this, WorkflowManagementActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            new ActivityLauncher(this, intent, true).execute();
            return true;
        }

        // A new SearchView is built and attached as a collapsible action view each time the search
        // item is selected.
        if (id == R.id.action_search) {
            ActionBar actionBar = getSupportActionBar();
            SearchView searchView = new SearchView(actionBar.getThemedContext());
            searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setActionView(item, searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Case-insensitive substring match on caption. For example, "bor" matches
                // "Bordro", and an empty query matches every item, which restores the full list.
                private List<ApplicationChildsItem> filterItems(List<ApplicationChildsItem> allItems, String query) {
                    query = query.toLowerCase();
                    List<ApplicationChildsItem> results = new ArrayList<>();
                    for (ApplicationChildsItem i : allItems) {
                        if (i.caption.toLowerCase().contains(query.toLowerCase())) {
                            results.add(i);
                        }
                    }
                    return results;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    List<ApplicationChildsItem> itemList = filterItems(allItems, query);
                    // setItems gives the adapter a copy, so allItems stays complete for the next
                    // query.
                    adapter.setItems(itemList);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    List<ApplicationChildsItem> itemList = filterItems(allItems, newText);
                    adapter.setItems(itemList);
                    return true;
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter whose first-letter header ids drive the sticky header decoration.
     */
    public class ApplicationAdapter extends UltimateViewAdapter<ApplicationAdapter.ItemViewHolder> {

        private List<ApplicationChildsItem> items;

        public ApplicationAdapter(List<ApplicationChildsItem> objects) {
            this.items = objects;
        }

        /**
         * With a custom header view, adapter position 0 is the header, so positions shift down by
         * one. Positions past the end return null.
         */
        public ApplicationChildsItem getItem(int position) {
            if (customHeaderView != null) position--;
            if (position < items.size()) return items.get(position);
            else return null;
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
            // Binds only positions that map to a real item: positions 1 to size with a custom
            // header, or 0 to size−1 without one.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {
                viewHolder.captionView.setText(String.valueOf(getItem(position).caption));
                // The arrow marks nodes with children, which open a nested list when tapped.
                if (getItem(position).childs.size() > 0) {
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.arrowView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_activity_list_item, parent, false);
            return new ItemViewHolder(v, true);
        }

        /**
         * Uses the code of the lowercased first character, so "Bordro" and "bilgi" both get 98
         * ('b') and share one header. An empty caption gets −1.
         */
        @Override
        public long generateHeaderId(int position) {
            if (getItem(position).caption.toLowerCase().length() > 0) {
                return getItem(position).caption.toLowerCase().charAt(0);
            } else {
                return -1;
            }
        }

        public void setItems(List<ApplicationChildsItem> newItems) {
            // Copies into a new list so later changes to allItems do not alter the filtered view.
            this.items = new ArrayList<>();
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.TxtHeader);
            // The header shows the uppercased first letter of the first item in its group.
            textView.setText(String.valueOf(getItem(i).caption.toUpperCase().charAt(0)));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_select_activity_list_header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView captionView;
            public ImageView arrowView;

            /**
             * When isItem is false, the views are not looked up and stay null; onCreateViewHolder
             * always passes true.
             */
            public ItemViewHolder(View itemView, boolean isItem) {
                super(itemView);
                if (isItem) {
                    captionView = itemView.findViewById(R.id.TxtApplicationName);
                    arrowView = itemView.findViewById(R.id.ImgApplicationArrow);
                }
            }
        }
    }
}
