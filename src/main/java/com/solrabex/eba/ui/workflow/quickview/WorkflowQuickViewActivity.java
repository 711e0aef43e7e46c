/*
 * Shows workflow items as a horizontal, one-page-at-a-time carousel, each page holding one approve
 * or notification item with its attributes and event buttons. Pages come either from a list screen
 * found in the EbaApplication object store, when the intent asks for listing mode, or from a
 * single ProcessItem passed as JSON. Each bound page fetches its events through ProcessApi2 and
 * turns them into buttons; pressing one continues the process, and a successful continue leads to
 * a dialog that chooses between leaving and moving to the next item. Loading more pages and
 * removing a finished item are both delegated to the source screen's own adapter, whose list is
 * then copied back into the shared items list.
 */
package com.solrabex.eba.ui.workflow.quickview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.MobileSignManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.components.eba.EbaLocalizationButton;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.MainListItem;
import com.solrabex.eba.restApi.models.OwnedStatusItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.AllListActivity;
import com.solrabex.eba.ui.workflow.main.ApprovesListActivity;
import com.solrabex.eba.ui.workflow.main.NotificationListActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.main.all.ApprovedFragment;
import com.solrabex.eba.ui.workflow.main.all.WorkflowAllFragment;
import com.solrabex.eba.ui.workflow.main.all.WorkflowNotificationFragment;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The activity owns one items list that both its own logic and ProcessListAdapter read and write.
 * setupList must run before loadMore2, removeItemAndFinish or any index lookup, because it decides
 * the source screen, the list style and the current tab.
 */
public class WorkflowQuickViewActivity extends BaseActivity {
    /**
     * A wrapper view around a RecyclerView; the snap helper is attached to its inner
     * mRecyclerView, not to the wrapper.
     */
    private UltimateRecyclerView listView;
    /**
     * Built over the same items instance held by the activity, so refilling items in place and
     * calling notifyDataSetChanged is enough to refresh the pages.
     */
    private ProcessListAdapter adapter;

    /**
     * Tabbed source screen, used when listStyle is 0; read from the application object store only
     * in listing mode, otherwise it stays null.
     */
    private WorkflowManagementActivity managementActivity;
    /**
     * Records which source list filled the pages; loadMore2 and removeItemAndFinish switch on it
     * to reach the matching source adapter.
     */
    private QuickViewTab currentTab;
    /**
     * Standalone list screens, used when listStyle is not 0; each is null unless it was found in
     * the object store, and onDestroy clears them together with their store entries.
     */
    private AllListActivity allListActivity;
    private ApprovesListActivity approvesListActivity;
    private NotificationListActivity notificationListActivity;

    /**
     * Comes from the "WorkflowItemType" extra, default 1; in single-item mode it overwrites the
     * parsed item's Type, which picks the page layout (1 approve, 2 notification) and the title.
     */
    private int itemType;
    /**
     * 0 means the pages mirror a tab of the management screen; any other value means they mirror
     * one of the standalone list screens.
     */
    private int listStyle;

    /**
     * True when the pages mirror a source list; false when the intent carries one JSON item and no
     * source lists are touched.
     */
    private boolean isListing;

    /**
     * Page data, rewritten in place by the fill methods and shrunk by
     * ProcessListAdapter.removeItem through the shared reference.
     */
    private final List<ProcessItem> items = new ArrayList<>();
    /**
     * Current page position: seeded from the "ItemIndex" extra, updated on every scroll state
     * change, and clamped by removeItemAndFinish before use.
     */
    private int itemIndex = 0;

    /**
     * Cleared once a load-more request returns an empty page, after which loadMore2 does nothing.
     */
    private boolean hasMore = true;
    /**
     * Reset and incremented by the fill methods only; for the main list it counts just the Type 1
     * and Type 2 entries that become pages.
     */
    private int itemCount = 0;

    /**
     * Mirrors the remember checkbox in the next-step dialog; when true, the chosen button stores 0
     * (home) or 1 (next) through AuthRepository.saveMyChoice, so later continues skip the dialog.
     */
    private boolean rememberChoice = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppConstants.STATE_7 is the request code used when the Display button opens
        // WorkflowDetailActivity; an OK result from there is passed on to this activity's caller
        // and this screen closes.
        if (requestCode == AppConstants.STATE_7) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupToolbar runs first because it sets the default title and setupList then overwrites
        // it through updateTitle; in the other order the default would replace the item-specific
        // title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_quick_view_activity);
        setupToolbar();
        setupList(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the fields and the shared store entries of the three list screens, so a later
        // quick view finds null for them unless they store themselves again.
        super.onDestroy();
        allListActivity = null;
        EbaApplication.putStoredObject("AllListActivity", null);

        approvesListActivity = null;
        EbaApplication.putStoredObject("ApprovesListActivity", null);

        notificationListActivity = null;
        EbaApplication.putStoredObject("NotificationListActivity", null);
    }

    /**
     * Finishes with RESULT_OK when no pages remain or when the argument is true; with false and
     * pages left the activity stays open on the remaining pages. For example, removing one of
     * three items with false leaves two pages showing, while true closes the screen.
     */
    private void finishWithResult(boolean dataChanged) {
        this.dataChanged = true;
        // This test reads the parameter, which shadows the dataChanged field assigned on the line
        // above.
        if (adapter.getItemCount() == 0 || dataChanged) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Expects the launching intent to carry extras, since the bundle is read without a null check.
     * Fills items from the chosen source, then sets up a horizontal pager with snapping and
     * load-more over that list.
     */
    public void setupList(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        // Defaults when an extra is absent: type 1, list style 0, single-item mode, and the first
        // page.
        itemType = bundle.getInt("WorkflowItemType", 1);
        listStyle = bundle.getInt("WorkflowListStyle", 0);
        isListing = bundle.getBoolean("IsShowListing", false);
        itemIndex = bundle.getInt("ItemIndex", 0);

        // Listing mode looks up all four screens by fixed store keys; which one is used depends on
        // listStyle and, for the tabbed screen, on the selected tab.
        if (isListing) {
            managementActivity = (WorkflowManagementActivity)
                    EbaApplication.getStoredObject("WorkflowManagementActivity");

            allListActivity = (AllListActivity)
                    EbaApplication.getStoredObject("AllListActivity");

            approvesListActivity = (ApprovesListActivity)
                    EbaApplication.getStoredObject("ApprovesListActivity");

            notificationListActivity = (NotificationListActivity)
                    EbaApplication.getStoredObject("NotificationListActivity");

            if (managementActivity != null) {
                // With the tabbed source, only the fragment of the selected tab is read: index 0
                // all, 1 approves, 2 notifications. Any other index leaves items empty, and the
                // check further down finishes the activity.
                if (listStyle == 0) {
                    int currentTabIndex = managementActivity.tabLayout.getSelectedTabPosition();
                    if (currentTabIndex == 0) {
                        WorkflowAllFragment allFragment = managementActivity.allTabFragment;
                        if (allFragment != null) {
                            if (allFragment.adapter != null) {
                                List<MainListItem> items = allFragment.adapter.getItems();
                                fillFromMainList(items);
                                currentTab = QuickViewTab.All;
                            }
                        }
                    } else if (currentTabIndex == 1) {
                        ApprovedFragment approvesFragment = managementActivity.approvesTabFragment;
                        if (approvesFragment != null) {
                            if (approvesFragment.adapter != null) {
                                List<ProcessItem> items = approvesFragment.adapter.getItems();
                                fillFromApproveList(items);
                                currentTab = QuickViewTab.Approve;
                            }
                        }
                    } else if (currentTabIndex == 2) {
                        WorkflowNotificationFragment notificationsFragment = managementActivity.notificationsTabFragment;
                        if (notificationsFragment != null) {
                            if (notificationsFragment.adapter != null) {
                                List<ProcessItem> items = notificationsFragment.adapter.getItems();
                                fillFromNotificationList(items);
                                currentTab = QuickViewTab.Notification;
                            }
                        }
                    }
                } else {
                    // With standalone lists, all three are checked in this order and each one
                    // found with an adapter refills items and resets currentTab. If more than one
                    // is stored, the last one wins: notifications over approves over all.
                    if (allListActivity != null) {
                        if (allListActivity.listAdapter != null) {
                            List<MainListItem> items = allListActivity.listAdapter.getItems();
                            fillFromMainList(items);
                            currentTab = QuickViewTab.All;
                        }
                    }

                    if (approvesListActivity != null) {
                        if (approvesListActivity.adapter != null) {
                            List<ProcessItem> items = approvesListActivity.adapter.getItems();
                            fillFromApproveList(items);
                            currentTab = QuickViewTab.Approve;
                        }
                    }

                    if (notificationListActivity != null) {
                        if (notificationListActivity.adapter != null) {
                            List<ProcessItem> items = notificationListActivity.adapter.getItems();
                            fillFromNotificationList(items);
                            currentTab = QuickViewTab.Notification;
                        }
                    }
                }
                // An empty source closes the screen at once. Otherwise itemIndex must be a valid
                // index into the copied list, because it is used here without clamping.
                if (items.size() <= 0) {
                    finish();
                } else {
                    ProcessItem processItem = items.get(itemIndex);
                    updateTitle(processItem.Type);
                }
            }
        } else {
            // Single-item mode: the item is parsed with Gson. A missing or unparsable extra gives
            // null, which leaves items empty and the pager with no pages.
            String json = bundle.getString("ProcessItem");
            ProcessItem processItem = new Gson().fromJson(json, ProcessItem.class);
            if (processItem != null) {
                // Forcing Type from the extra makes the layout choice and the title follow the
                // launcher's item type rather than whatever Type the JSON held.
                processItem.Type = itemType;
                items.add(processItem);
                updateTitle(processItem.Type);
            }
        }

        listView = findViewById(R.id.ListView);
        // Keeps itemIndex in step with the page on screen; once PagerSnapHelper settles a swipe,
        // the first visible position is the snapped page that removeItemAndFinish acts on.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                itemIndex = layoutManager.findFirstVisibleItemPosition();
            }
        });

        // A horizontal LinearLayoutManager with a PagerSnapHelper gives one item per screen and
        // swipes that stop on page boundaries.
        LinearLayoutManager layoutManager = new LinearLayoutManager(WorkflowQuickViewActivity.this, LinearLayoutManager.HORIZONTAL, false);
        SnapHelper snapHelper = new PagerSnapHelper();

        listView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(listView.mRecyclerView);
        adapter = new ProcessListAdapter(items);
        listView.setAdapter(adapter);
        // Load-more shows the bottom progress layout while loadMore2 runs. A callback reporting
        // last visible position 0, meaning the user is still on the first page, is ignored.
        listView.reenableLoadmore();
        listView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                if (maxLastVisiblePosition != 0) {
                    loadMore2();
                }
            }
        });
        // Scrolls only after the adapter is set, so the carousel opens on the item that was tapped
        // in the source list.
        listView.getLayoutManager().scrollToPosition(itemIndex);
    }

    /**
     * Asks the source screen to fetch its next page using that screen's own page counter, then
     * rebuilds items from the source adapter's full list instead of appending the returned page.
     * The progress dialog opened before each request is dismissed in onFinish, whatever the
     * outcome.
     */
    private void loadMore2() {
        if (hasMore)
            if (listStyle == 0) {
                // The tabbed branch reads managementActivity's fragments, so it relies on listing
                // mode having found that screen in setupList.
                switch (currentTab) {
                    case All: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        WorkflowAllFragment allFragment = managementActivity.allTabFragment;
                        allFragment.loadPage(allFragment.page, "", new ProgressCallback<List<MainListItem>>(this) {
                            @Override
                            public void onFinish() {
                                AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                            }

                            @Override
                            public void onSuccess(List<MainListItem> result) {
                                // An empty result stops paging. For example, a page of 10 rows
                                // sets hasMore to true and a page of 0 rows sets it to false, so
                                // later scrolls trigger no requests.
                                hasMore = result.size() > 0;
                                // Reads the fragment adapter after the load on the assumption that
                                // the fragment has already added the new page there; the result
                                // list is only used for the hasMore test.
                                List<MainListItem> items = managementActivity.allTabFragment.adapter.getItems();
                                fillFromMainList(items);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                    case Approve: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        ApprovedFragment approvedFragment = managementActivity.approvesTabFragment;
                        approvedFragment.loadPage(approvedFragment.page, "", new ProgressCallback<List<ProcessItem>>(this) {
                            @Override
                            public void onFinish() {
                                AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> result) {
                                hasMore = result.size() > 0;
                                List<ProcessItem> items = managementActivity.approvesTabFragment.adapter.getItems();
                                fillFromApproveList(items);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                    case Notification: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        WorkflowNotificationFragment notificationFragment = managementActivity.notificationsTabFragment;
                        notificationFragment.fetchNotifications(notificationFragment.page, "", new ProgressCallback<List<ProcessItem>>(this) {
                            @Override
                            public void onFinish() {
                                AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> result) {
                                hasMore = result.size() > 0;
                                List<ProcessItem> items = managementActivity.notificationsTabFragment.adapter.getItems();
                                fillFromNotificationList(items);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            } else {
                // The standalone branch passes each list screen's pageIndex and projectName, so
                // the next page matches the filter that screen is showing.
                switch (currentTab) {
                    case All: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        AllListActivity activity = allListActivity;
                        activity.loadList(
                                activity.pageIndex,
                                "",
                                allListActivity.projectName,
                                new ProgressCallback<List<MainListItem>>(this) {
                                    @Override
                                    public void onFinish() {
                                        AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(List<MainListItem> result) {
                                        hasMore = result.size() > 0;
                                        List<MainListItem> items = allListActivity.listAdapter.getItems();
                                        fillFromMainList(items);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        break;
                    }
                    case Approve: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        ApprovesListActivity activity = approvesListActivity;
                        activity.loadApproves(
                                activity.pageIndex,
                                "",
                                approvesListActivity.projectName,
                                new ProgressCallback<List<ProcessItem>>(this) {
                                    @Override
                                    public void onFinish() {
                                        AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(List<ProcessItem> result) {
                                        hasMore = result.size() > 0;
                                        List<ProcessItem> items = approvesListActivity.adapter.getItems();
                                        fillFromApproveList(items);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        break;
                    }
                    case Notification: {
                        AppHelper.getInstance(this).showProgress(
                                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                        );
                        NotificationListActivity activity = notificationListActivity;
                        activity.loadNotifications(
                                activity.pageIndex,
                                "",
                                notificationListActivity.projectName,
                                new ProgressCallback<List<ProcessItem>>(this) {
                                    @Override
                                    public void onFinish() {
                                        AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(List<ProcessItem> result) {
                                        hasMore = result.size() > 0;
                                        List<ProcessItem> items = notificationListActivity.adapter.getItems();
                                        fillFromNotificationList(items);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        break;
                    }
                }
            }
    }

    /**
     * A main-list row holds either an approve (Type 1) or a notification (Type 2) as a sub-item,
     * and any other Type is skipped. For example, rows of Type [1, 3, 2] give two pages: the
     * approve, then the notification.
     */
    private void fillFromMainList(List<MainListItem> list) {
        // Clearing first is required because load-more passes the source's whole list, which
        // already holds earlier pages; appending would duplicate them.
        items.clear();
        itemCount = 0;
        for (MainListItem item : list) {
            // Stamping Type on the sub-item changes the shared source object; onBindViewHolder and
            // updateTitle rely on it to choose the layout and title.
            if (item.Type == 1) {
                item.Approve.Type = 1;
                items.add(item.Approve);
                itemCount++;
            } else if (item.Type == 2) {
                item.Notification.Type = 2;
                items.add(item.Notification);
                itemCount++;
            }
        }
    }

    /**
     * Copies the approve list as is; each item keeps the Type the source gave it, which later
     * drives the layout choice and the Type 1 match in indexInApproveList.
     */
    private void fillFromApproveList(List<ProcessItem> list) {
        items.clear();
        itemCount = 0;
        for (ProcessItem item : list) {
            items.add(item);
            itemCount++;
        }
    }

    /**
     * Same copy as for approves; items keep their own Type, and no source removal is done for this
     * tab in removeItemAndFinish.
     */
    private void fillFromNotificationList(List<ProcessItem> list) {
        items.clear();
        itemCount = 0;
        for (ProcessItem item : list) {
            items.add(item);
            itemCount++;
        }
    }

    /**
     * Type 2 shows the notification title and every other type the approve title. Since
     * onBindViewHolder calls this, the title follows the most recently bound page.
     */
    private void updateTitle(int type) {
        if (type == 2) {
            getSupportActionBar().setTitle(
                    LanguageManager.getInstance().translate("1700215", "notification")
            );
        } else {
            getSupportActionBar().setTitle(
                    LanguageManager.getInstance().translate("1100389", "Onay")
            );
        }
    }

    /**
     * Uses the toolbar from the base activity, shows the up arrow, and routes the navigation click
     * to the same path as the back button.
     */
    private void setupToolbar() {
        toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(
                LanguageManager.getInstance().translate("1100389", "Onay")
        );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Pages over the shared items list. Each bind inflates the layout for the item's type into the
     * holder's PnlAttributes and loads the item's event buttons into PnlEvents; header and footer
     * holders are not provided.
     */
    public class ProcessListAdapter extends UltimateViewAdapter<ProcessListAdapter.ProcessViewHolder> {
        private final List<ProcessItem> items;

        private final LayoutInflater inflater;

        /**
         * Keeps the caller's list reference, not a copy, so removals here shrink the activity's
         * items too.
         */
        public ProcessListAdapter(List<ProcessItem> items) {
            this.items = items;
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Converts an adapter position to a list index by subtracting one when a custom header
         * view is set, and returns null past the end. For example, with a header, position 1 maps
         * to index 0.
         */
        public ProcessItem getItem(int index) {
            if (customHeaderView != null) {
                index--;
            }

            ProcessItem item = null;
            if (index < items.size()) {
                item = items.get(index);
            }
            return item;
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
        public void onBindViewHolder(ProcessViewHolder holder, int position) {
            // Skips positions that have no data item: anything at or beyond the item count, the
            // load-more footer slot after the last item, and position 0 when a header takes it.
            // With a header and 3 items, only positions 1 to 3 are bound.
            if (position >= getItemCount()
                    || (customHeaderView != null ? position > items.size() : position >= items.size())
                    || (customHeaderView != null && position <= 0)) {
                return;
            }

            holder.getAdapterPosition();
            // A placeholder that Types 1 and 2 replace with their inflated layouts; any other Type
            // keeps this empty layout.
            RelativeLayout view = new RelativeLayout(holder.getContext());
            ProcessItem item = getItem(holder.getAdapterPosition());

            switch (item.Type) {
                case 1: {
                    view = (RelativeLayout) inflater.inflate(
                            R.layout.workflow_management_tab_approved_list_fragment_list_item,
                            null
                    );
                    break;
                }
                case 2: {
                    view = (RelativeLayout) inflater.inflate(
                            R.layout.workflow_management_tab_notification_list_fragment_list_item,
                            null
                    );
                    break;
                }
            }

            updateTitle(item.Type);

            // Holders are recycled across pages, so the attribute panel is emptied before the new
            // layout is added; without this a reused holder would stack two items.
            LinearLayout pbAttributes = holder.frame.findViewById(R.id.PnlAttributes);
            pbAttributes.removeAllViews();
            pbAttributes.addView(view);
            LinearLayout pbEvents = holder.frame.findViewById(R.id.PnlEvents);
            // bindAttributes looks up its views inside the freshly inflated layout, so it must run
            // after the layout is chosen.
            bindAttributes(view, item);
            // Each bind starts a network request and a progress dialog, and the buttons replace
            // the panel contents only when that request returns.
            loadEvents(pbEvents, item);
        }

        @Override
        public ProcessViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // The item layout's root must be a FrameLayout, because ProcessViewHolder casts
            // itemView to FrameLayout.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.workflow_quick_view_activity_item, viewGroup, false);
            ProcessViewHolder vh = new ProcessViewHolder(v, true);
            return vh;
        }

        public void removeItem(int position) {
            // The library helper removes the entry at this position from the shared items list and
            // notifies the view of the removal.
            removeInternal(items, position);
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        /**
         * Exposes the page root as a FrameLayout; frame is only set when onlyItem is true, and
         * onCreateViewHolder always passes true.
         */
        public class ProcessViewHolder extends UltimateRecyclerviewViewHolder {
            public FrameLayout frame;

            public ProcessViewHolder(View itemView, boolean onlyItem) {
                super(itemView);
                if(onlyItem) {
                    frame = (FrameLayout)itemView;
                }
            }
        }
    }

    /**
     * Drops the current item from the pager and, in listing mode, from the matching source lists,
     * then finishes or stays according to foundNext. Work is posted to the UI thread because
     * callers include dialog and network callbacks.
     */
    public void removeItemAndFinish(final boolean foundNext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items.size() > 0) {
                    // Clamps a stale index to the last item. For example, itemIndex 5 with 3 items
                    // left becomes 2.
                    itemIndex = Math.min(itemIndex, items.size() - 1);
                    ProcessItem item = items.get(itemIndex);
                    if (item != null) {
                        adapter.removeItem(itemIndex);
                        // Single-item mode has no source lists to update.
                        if (!isListing) {
                            finishWithResult(foundNext);
                            return;
                        }
                        // Both indices are searched in the source screens' own lists, which are
                        // separate from the local items list, so removing the local page first
                        // does not change them.
                        int index1 = indexInMainList(item);
                        int index2 = indexInApproveList(item);

                        // On the tabbed screen the all and approves tabs both list approvals, so
                        // the finished item is removed from both; the notifications tab has no
                        // case here and its source list is left unchanged.
                        if (listStyle == 0) {
                            switch (currentTab) {
                                case All: {
                                    if (index1 != -1) {
                                        managementActivity.allTabFragment.adapter.removeItem(index1);
                                        if (index2 != -1) {
                                            managementActivity.approvesTabFragment.adapter.removeItem(index2);
                                        }
                                    }
                                    break;
                                }
                                case Approve: {
                                    if (index2 != -1) {
                                        managementActivity.approvesTabFragment.adapter.removeItem(index2);
                                        if (index1 != -1) {
                                            managementActivity.allTabFragment.adapter.removeItem(index1);
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Standalone lists update only the list currently shown; the other
                            // index is computed but not used.
                            switch (currentTab) {
                                case All: {
                                    if (index1 != -1) {
                                        allListActivity.listAdapter.removeItem(index1);
                                    }
                                    break;
                                }
                                case Approve: {
                                    if (index2 != -1) {
                                        approvesListActivity.adapter.removeItem(index2);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reached in listing mode, and also when items was already empty. With foundNext
                // false and pages left, the user stays on the next item.
                finishWithResult(foundNext);
            }
        });
    }

    /**
     * Only a continue result that handleContinueResult accepts leads to a dialog. The saved choice
     * then decides the outcome: -1 asks the user, 0 goes home (finish), 1 moves to the next item.
     * Any other saved value shows nothing and keeps the page.
     */
    final void onContinueResult(ContinueProcessParameter param, ContinueProcessItem result) {
        if (MobileSignManager.getInstance(this).handleContinueResult(param, result)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The choice is read on each success, so a value saved by an earlier dialog
                    // applies straight away.
                    int myChoice = AuthRepository.getInstance(WorkflowQuickViewActivity.this).getMyChoice();
                    // -1: no saved choice yet, so ask where to go next
                    if (myChoice == -1) {
                        // The dialog cannot be cancelled, so the user has to pick home or next,
                        // and both paths end in removeItemAndFinish.
                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater.inflate(R.layout._view_remember_my_choice, null);

                        EbaLocalizationButton buttonHome = view.findViewById(R.id.buttonHome);
                        EbaLocalizationButton buttonNextApprove = view.findViewById(R.id.buttonNextApprove);
                        EbaLocalizationTextView textViewNextProcess = view.findViewById(R.id.txtNextProcess);
                        EbaLocalizationTextView textViewNextStep = view.findViewById(R.id.LblNextStep);
                        CheckBox checkBoxRemember = view.findViewById(R.id.ChkRememberMyChoice);

                        buttonHome.setText(
                                LanguageManager.getInstance().translate("1100392", "ana_menu")
                        );
                        buttonNextApprove.setText(
                                LanguageManager.getInstance().translate("1800688", "sonraki_onay")
                        );
                        textViewNextProcess.setText(
                                LanguageManager.getInstance().translate("1800689", "sonraki_islemler_icin_hatirla")
                        );
                        textViewNextStep.setText(
                                LanguageManager.getInstance().translate("1800687", "sonraki_adim")
                        );

                        AlertDialog alertDialog = new AlertDialog.Builder(WorkflowQuickViewActivity.this).create();
                        alertDialog.setView(view);
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                        // Keeps rememberChoice equal to the checkbox state; the label's click
                        // toggles the box, and that change fires this listener.
                        checkBoxRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                rememberChoice = isChecked;
                            }
                        });

                        textViewNextProcess.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBoxRemember.setChecked(!rememberChoice);
                            }
                        });

                        // Home path: saves 0 if the box is ticked, shows the success dialog, and
                        // on confirm calls removeItemAndFinish(true), which closes the screen with
                        // RESULT_OK.
                        buttonHome.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both branches show the same success dialog; they differ only in
                                // whether the choice is stored first.
                                if (rememberChoice) {
                                    AuthRepository.getInstance(WorkflowQuickViewActivity.this)
                                            .saveMyChoice(0);
                                    alertDialog.dismiss();
                                    new SweetAlertDialog(
                                            WorkflowQuickViewActivity.this,
                                            SweetAlertDialog.SUCCESS_TYPE
                                    )
                                            .setTitleText(
                                                    LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                            )
                                            .setContentText(
                                                    LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                            )
                                            .setConfirmText(
                                                    LanguageManager.getInstance().translate("1100367", "tamam")
                                            )
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                    removeItemAndFinish(true);
                                                }
                                            })
                                            .show();
                                } else {
                                    alertDialog.dismiss();
                                    new SweetAlertDialog(
                                            WorkflowQuickViewActivity.this,
                                            SweetAlertDialog.SUCCESS_TYPE
                                    )
                                            .setTitleText(
                                                    LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                            )
                                            .setContentText(
                                                    LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                            )
                                            .setConfirmText(
                                                    LanguageManager.getInstance().translate("1100367", "tamam")
                                            )
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                    removeItemAndFinish(true);
                                                }
                                            })
                                            .show();
                                }
                            }
                        });

                        // Next path: saves 1 if the box is ticked, then on confirm calls
                        // removeItemAndFinish(false), which stays on the following page while any
                        // remain.
                        buttonNextApprove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (rememberChoice) {
                                    AuthRepository.getInstance(WorkflowQuickViewActivity.this)
                                            .saveMyChoice(1);
                                    alertDialog.dismiss();
                                    new SweetAlertDialog(
                                            WorkflowQuickViewActivity.this,
                                            SweetAlertDialog.SUCCESS_TYPE
                                    )
                                            .setTitleText(
                                                    LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                            )
                                            .setContentText(
                                                    LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                            )
                                            .setConfirmText(
                                                    LanguageManager.getInstance().translate("1100367", "tamam")
                                            )
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                    removeItemAndFinish(false);
                                                }
                                            })
                                            .show();
                                } else {
                                    alertDialog.dismiss();
                                    new SweetAlertDialog(
                                            WorkflowQuickViewActivity.this,
                                            SweetAlertDialog.SUCCESS_TYPE
                                    )
                                            .setTitleText(
                                                    LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                            )
                                            .setContentText(
                                                    LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                            )
                                            .setConfirmText(
                                                    LanguageManager.getInstance().translate("1100367", "tamam")
                                            )
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                    removeItemAndFinish(false);
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    } else if (myChoice == 0) {
                        // A stored choice of 0 skips the question and goes straight to the success
                        // dialog and then finish.
                        new SweetAlertDialog(
                                WorkflowQuickViewActivity.this,
                                SweetAlertDialog.SUCCESS_TYPE
                        )
                                .setTitleText(
                                        LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                )
                                .setContentText(
                                        LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                )
                                .setConfirmText(
                                        LanguageManager.getInstance().translate("1100367", "tamam")
                                )
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        removeItemAndFinish(true);
                                    }
                                })
                                .show();
                    } else if (myChoice == 1) {
                        // A stored choice of 1 skips the question; after confirm the item is
                        // removed and the next page stays on screen.
                        new SweetAlertDialog(
                                WorkflowQuickViewActivity.this,
                                SweetAlertDialog.SUCCESS_TYPE
                        )
                                .setTitleText(
                                        LanguageManager.getInstance().translate("1701154", "bilgilendirme")
                                )
                                .setContentText(
                                        LanguageManager.getInstance().translate("1100365", "başarıyla_gönderildi")
                                )
                                .setConfirmText(
                                        LanguageManager.getInstance().translate("1100367", "tamam")
                                )
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        removeItemAndFinish(false);
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Fills the page header with the project caption and the normalized request date, hides the
     * bottom line, and adds one caption-value row per attribute except the one named ICON.
     */
    private void bindAttributes(
            RelativeLayout view,
            ProcessItem item
    ) {
        LinearLayout pbAttributeBigContainer = view.findViewById(R.id.PnlAttributeFieldContainerInBigIconBottom);
        LinearLayout pbAttributeContainer = view.findViewById(R.id.PnlAttributeFieldContainer);
        RelativeLayout pbBottomLine = view.findViewById(R.id.PnlBottomLine);
        pbBottomLine.setVisibility(View.GONE);
        TextView txtProjectName = view.findViewById(R.id.TxtProjectName);
        TextView txtProjectDate = view.findViewById(R.id.TxtProjectDate);
        txtProjectName.setText(item.ProjectCaption);
        txtProjectDate.setText(AppHelper.getInstance(this).normalizeDate(item.RequestDate));

        // Counts only rows that are added, so ICON entries do not move other rows between
        // containers.
        int attributeIndex = 0;
        // The first four rows (index 0 to 3) go to the main container and the rest to the
        // container under the big icon. For example, attributes [A, ICON, B, C, D, E] put A to D
        // in the main container and E below.
        for (AttributeItem attributeItem : item.Attributes) {
            if (attributeItem.Name.equals("ICON")) {
                continue;
            }
            TextView txtCaption = new TextView(WorkflowQuickViewActivity.this);
            TextView txtValue = new TextView(WorkflowQuickViewActivity.this);

            // Converts 100 dp to pixels with rounding, e.g. density 2.0 gives 200.5 and then 200;
            // the fixed caption width lines up the value column.
            int width = (int) (getResources().getDisplayMetrics().density * 100 + 0.5f);
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtCaption.setWidth(width);
            txtCaption.setText(attributeItem.Name);
            txtCaption.setTextColor(Color.parseColor("#CF8D05"));
            txtCaption.setMaxLines(2);
            txtCaption.setEllipsize(TextUtils.TruncateAt.END);

            txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            String value = attributeItem.Value;
            // Date attributes get the same normalization as the request date; other values are
            // shown unchanged.
            if (attributeItem.IsDate) {
                value = AppHelper.getInstance(this).normalizeDate(value);
            }
            txtValue.setText(String.format(": %s", value));
            txtValue.setTextColor(Color.parseColor("#424251"));
            txtValue.setMaxLines(2);
            txtValue.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout subPnl = new LinearLayout(WorkflowQuickViewActivity.this);
            subPnl.removeAllViews();
            subPnl.setOrientation(LinearLayout.HORIZONTAL);
            subPnl.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );
            // setPadding takes pixels, so the bottom gap is 7 px whatever the screen density.
            subPnl.setPadding(0, 0, 0, 7);
            subPnl.addView(txtCaption);
            subPnl.addView(txtValue);

            if (attributeIndex > 3) {
                pbAttributeBigContainer.addView(subPnl);
            } else {
                pbAttributeContainer.addView(subPnl);
            }

            attributeIndex++;
        }
    }

    /**
     * Fetches the item's process events by ProcessId and RequestId. On success it rebuilds the
     * panel on the UI thread with a Display button and one button per event, and applies the
     * ownership rules to those buttons. The progress dialog is dismissed in onFinish.
     */
    final void loadEvents(
            final LinearLayout panel,
            final ProcessItem processItem
    ) {
        AppHelper.getInstance(this).showProgress(
                LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
        );
        ProcessApi2.getInstance(this).getProcessEvent(
                processItem.ProcessId,
                processItem.RequestId,
                new ProgressCallback<AllProcessItem>(this) {
                    @Override
                    public void onFinish() {
                        AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                    }

                    @Override
                    public void onSuccess(AllProcessItem result) {
                        // When no process comes back, the top-level ownership fields of the result
                        // are still checked, so an item owned by someone else gets the alert even
                        // without events.
                        if (result.Processes.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first returned process is used; a null entry leaves
                                    // the panel unchanged.
                                    final ProcessItem process = result.Processes.get(0);
                                    if (process != null) {
                                        panel.removeAllViews();
                                        // The Display button opens the detail screen with request
                                        // code AppConstants.STATE_7, which onActivityResult
                                        // handles.
                                        LinearLayout linearLayout =
                                                AppHelper.getInstance(WorkflowQuickViewActivity.this).createButton(
                                                        LanguageManager.getInstance().translate("1100391", "Display")
                                                );
                                        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The detail screen receives the item as JSON, its
                                                // ids as separate extras, and the first tab
                                                // selected.
                                                Intent intent = new Intent(WorkflowQuickViewActivity.this, WorkflowDetailActivity.class);
                                                intent.putExtra("ProcessItem", new Gson().toJson(process));
                                                intent.putExtra("ProcessID", process.ProcessId);
                                                intent.putExtra("RequestID", process.RequestId);
                                                intent.putExtra("SelectedTab", 0);
                                                new ActivityLauncher(
                                                        WorkflowQuickViewActivity.this,
                                                        intent, false,
                                                        true,
                                                        AppConstants.STATE_7
                                                ).execute();
                                            }
                                        });
                                        panel.addView(linearLayout);
                                        // ownedByAnotherUser records whether any event hit OwnedStatus 2, so the
                                        // owner alert is shown once after the loop, not once per
                                        // event.
                                        boolean ownedByAnotherUser = false;
                                        for (final EventItem eventItem : process.Events) {
                                            // Each event gets its own parameter object, captured
                                            // by its button's listener; EventFormId is -1 and
                                            // ReasonText is empty.
                                            final ContinueProcessParameter param = new ContinueProcessParameter();
                                            param.ProcessId = process.ProcessId;
                                            param.RequestId = process.RequestId;
                                            param.EventId = eventItem.Id;
                                            param.EventFormId = -1;
                                            param.ReasonText = "";

                                            FancyButton button =
                                                    AppHelper.getInstance(WorkflowQuickViewActivity.this).createButton(
                                                            eventItem.Text
                                                    );
                                            // Only FastApprove events are added to the panel;
                                            // buttons for other events are created and adjusted
                                            // below but never shown.
                                            if (eventItem.FastApprove) {
                                                panel.addView(button);
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onEventClicked(panel, eventItem, param, process);
                                                    }
                                                });
                                            }
                                            // Owned status 2 hides the event and reports the owner; event 0 on an owned request becomes "back the request"
                                            if (!process.OwnRequestShowEvents) {
                                                // With OwnRequestShowEvents false and the request
                                                // not owned, only event Id 0 stays visible; when
                                                // OwnRequestShowEvents is true, a not-owned request
                                                // keeps every event visible.
                                                if (process.OwnedStatus == OwnedStatusItem.NOT_OWNED && eventItem.Id != 0) {
                                                    button.setVisibility(View.GONE);
                                                } else if (process.OwnedStatus == OwnedStatusItem.OWNED_BY_CURRENT && eventItem.Id == 0) {
                                                    button.setText(
                                                            LanguageManager.getInstance().translate("1701030", "Back the request")
                                                    );
                                                } else if (process.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) {
                                                    button.setVisibility(View.GONE);
                                                    ownedByAnotherUser = true;
                                                }
                                            } else if (process.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) {
                                                // When OwnRequestShowEvents is true, a request owned
                                                // by another user still hides every event and raises
                                                // the owner alert after the loop.
                                                button.setVisibility(View.GONE);
                                                ownedByAnotherUser = true;
                                            } else if (process.OwnedStatus == OwnedStatusItem.OWNED_BY_CURRENT && eventItem.Id == 0) {
                                                button.setText(
                                                        LanguageManager.getInstance().translate("1701030", "Back the request")
                                                );
                                            }
                                        }
                                        // The owner id comes from the top-level result, not from
                                        // the process entry.
                                        if (ownedByAnotherUser) {
                                            showOwnedAlert(result.OwnedById);
                                        }
                                    }
                                }
                            });
                        } else {
                            // The same alert path as in the loop, taken when the result has no
                            // processes to build buttons from.
                            if (result.OwnedStatus == OwnedStatusItem.OWNED_BY_ANOTHER) {
                                showOwnedAlert(result.OwnedById);
                            }
                        }
                    }
                });
    }

    /**
     * Event Id 0 continues the process and then reloads the buttons in the same panel, so the page
     * stays open with the new ownership state. Any other event goes through onContinueResult,
     * optionally after a confirmation dialog when event.Confirm is set.
     */
    final void onEventClicked(final LinearLayout view, EventItem event, final ContinueProcessParameter param, final ProcessItem process) {
        if (event.Id == 0) {
            AppHelper.getInstance(WorkflowQuickViewActivity.this).showProgress(
                    LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                    LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
            );
            ProcessApi2.getInstance(WorkflowQuickViewActivity.this).continueProcess(
                    param,
                    new ProgressCallback<ContinueProcessItem>(this) {
                        @Override
                        public void onFinish() {
                            AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                        }

                        @Override
                        public void onSuccess(ContinueProcessItem result) {
                            // Only a result accepted by handleContinueResult triggers the reload;
                            // otherwise the panel keeps its old buttons.
                            boolean isSuccess = MobileSignManager.getInstance(WorkflowQuickViewActivity.this)
                                    .handleContinueResult(param, result);
                            if (isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reloading runs loadEvents again, which rebuilds the
                                        // whole panel and applies the ownership rules to the new
                                        // state.
                                        loadEvents(
                                                view,
                                                process
                                        );
                                    }
                                });
                            }
                        }
                    }
            );
        } else {
            // Confirm events ask first: cancel only closes the dialog, while yes starts the same
            // continue call as the no-confirm path.
            if (event.Confirm) {
                new SweetAlertDialog(
                        WorkflowQuickViewActivity.this,
                        SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                LanguageManager.getInstance().translate("1701153", "uyarı")
                        )
                        .setContentText(
                                LanguageManager.getInstance().translate("1100430", "devam_etmek_istiyormusunuz")
                        )
                        .setCancelText(
                                LanguageManager.getInstance().translate("1701236", "iptal")
                        )
                        .setConfirmText(
                                LanguageManager.getInstance().translate("1700195", "evet")
                        )
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                AppHelper.getInstance(WorkflowQuickViewActivity.this).showProgress(
                                        LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                                        LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                                );
                                ProcessApi2.getInstance(WorkflowQuickViewActivity.this).continueProcess(
                                        param,
                                        new ProgressCallback<ContinueProcessItem>(WorkflowQuickViewActivity.this) {
                                            @Override
                                            public void onFinish() {
                                                AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                                            }

                                            @Override
                                            public void onSuccess(ContinueProcessItem result) {
                                                onContinueResult(param, result);
                                            }
                                        });

                                // The confirm dialog closes right after the request starts; the
                                // result arrives later through the callback.
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            } else {
                AppHelper.getInstance(WorkflowQuickViewActivity.this).showProgress(
                        LanguageManager.getInstance().translate("1100370", "yukleniyor"),
                        LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin")
                );
                ProcessApi2.getInstance(WorkflowQuickViewActivity.this).continueProcess(
                        param,
                        new ProgressCallback<ContinueProcessItem>(WorkflowQuickViewActivity.this) {
                            @Override
                            public void onFinish() {
                                AppHelper.getInstance(WorkflowQuickViewActivity.this).dismissProgress();
                            }

                            @Override
                            public void onSuccess(ContinueProcessItem result) {
                                onContinueResult(param, result);
                            }
                        });
            }
        }
    }

    /**
     * Fills the translated template by replacing {0} with the owner id; for example, an owner id X
     * gives "Flow already owned by X". Confirming removes the current page with foundNext false,
     * so the screen stays open while other pages remain.
     */
    final void showOwnedAlert(final String ownedId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String format =
                        LanguageManager.getInstance().translate("1800334", "Flow already owned by {0}");
                format = format.replace("{0}", ownedId);
                new SweetAlertDialog(
                        WorkflowQuickViewActivity.this,
                        SweetAlertDialog.ERROR_TYPE
                )
                        .setTitleText(getString(R.string.app_name))
                        .setContentText(format)
                        .setConfirmText(
                                LanguageManager.getInstance().translate("1100367", "tamam")
                        ).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        removeItemAndFinish(false);
                    }
                }).show();
            }
        });
    }

    /**
     * Returns the position in the main list of the first approve row (Type 1) whose ProcessId and
     * RequestId both equal the item's, or -1. Notification rows never match, so they are not
     * removed from the main list.
     */
    private int indexInMainList(ProcessItem item) {
        MainListItem mainListItem = null;
        List<MainListItem> mainListItems = null;
        // The tabbed source is read without a null check, while the standalone source returns -1
        // when no all-list screen was found.
        if (listStyle == 0) {
            mainListItems = managementActivity.allTabFragment.adapter.getItems();
        } else {
            if (allListActivity != null) {
                mainListItems = allListActivity.listAdapter.getItems();
            }
        }

        if (mainListItems != null) {
            for (MainListItem listItem : mainListItems) {
                if (listItem.Type == 1
                        && listItem.Approve.ProcessId.equals(item.ProcessId)
                        && listItem.Approve.RequestId.equals(item.RequestId)) {
                    mainListItem = listItem;
                    break;
                }
            }
            // indexOf resolves the matched row to its position in the same list the search ran
            // over.
            if (mainListItem != null) {
                return mainListItems.indexOf(mainListItem);
            }
        }
        return -1;
    }

    /**
     * Same search over the approves source: only entries with Type 1 and equal ProcessId and
     * RequestId match, and -1 means not found or no source screen.
     */
    private int indexInApproveList(ProcessItem item) {
        ProcessItem processItem = null;
        List<ProcessItem> processItems = null;
        if (listStyle == 0) {
            processItems = managementActivity.approvesTabFragment.adapter.getItems();
        } else {
            if (approvesListActivity != null) {
                processItems = approvesListActivity.adapter.getItems();
            }
        }

        if (processItems != null) {
            // The Type 1 test relies on the Type the source gave each approve item, since
            // fillFromApproveList does not stamp it.
            for (ProcessItem listItem : processItems) {
                if (listItem.Type == 1
                        && listItem.ProcessId.equals(item.ProcessId)
                        && listItem.RequestId.equals(item.RequestId)) {
                    processItem = listItem;
                    break;
                }
            }
            if (processItem != null) {
                return processItems.indexOf(processItem);
            }
        }
        return -1;
    }
}
