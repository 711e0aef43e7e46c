/*
 * Shows a paged list of notification process items in a recycler view and loads each page from
 * ProcessApi on start, on scroll-to-end and on pull-to-refresh. loadNotifications fetches a page,
 * and showItems appends it to the shared adapter, advances pageIndex and turns load-more on or off
 * by comparing the row count with the ProjectCount extra. Tapping a row opens a quick view, and a
 * long press offers delete or detail. The select menu item toggles a selection mode whose checked
 * rows collect in selectedRequests for a bulk delete. Returning from a launched screen reloads the
 * list, and dataChanged is reported to the caller when this screen closes.
 */
package com.solrabex.eba.ui.workflow.main;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.ProcessRequest;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class NotificationListActivity extends BaseActivity {

    /**
     * Next page to request. showItems increments it after every page it shows, and clearList
     * resets it to 0, so after the first page load-more asks for page 1.
     */
    public Integer pageIndex = 0;
    public String projectCaption;
    public String projectName;
    /**
     * Total row count from the launch extras. Once the adapter holds at least this many rows,
     * load-more is switched off.
     */
    private int projectCount = 0;
    /**
     * Ids of the checked rows for a bulk delete. It is cleared whenever a page is shown and by
     * clearList, and replaced with a new empty list after a bulk delete succeeds.
     */
    private List<ProcessRequest> selectedRequests = new ArrayList<>();
    /**
     * Set in onPrepareOptionsMenu. showItems calls findItem on it without a null check when it
     * resets the selection, so the options menu has to be prepared before the first page arrives.
     */
    private Menu menu = null;
    /**
     * While true, every row shows its select panel whatever its own isSelected is. The select menu
     * item toggles it only while nothing is selected.
     */
    private Boolean selectionMode = false;
    /**
     * Looked up only on the first entry into selection mode, so it stays null until then, which
     * showItems checks before hiding it.
     */
    private Button selectButton = null;
    /**
     * Stored each time the select item is tapped. toggleItemSelection, select-all and the bulk
     * delete swap its icon between the outline version (nothing selected) and the filled one.
     */
    private MenuItem selectMenuItem;

    private UltimateRecyclerView recyclerView;
    public NotificationAdapter adapter;

    /**
     * Sets RESULT_OK with IsChangeData only when dataChanged is set, which deleteItem does.
     * Otherwise the screen finishes without setting a result.
     */
    protected void finishWithResult() {
        if(dataChanged) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("IsChangeData", dataChanged);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Sends the request with a DeleteCallback for this row, which removes it from the adapter only
     * after the server reports success. Both dialogs are closed here, right away.
     */
    private void deleteItem(int position, SweetAlertDialog dialog, SweetAlertDialog innerDialog) {
        // position comes from getAdapterPosition at long-press time and indexes items directly.
        // The callback keeps the item itself rather than the index, because rows can shift before
        // the response arrives.
        ProcessItem item = adapter.items.get(position);
        ProcessApi.getInstance(this).showDocument(item.ProcessId, item.RequestId, new DeleteCallback(this, this, item));
        this.dataChanged = true;
        innerDialog.dismissWithAnimation();
        dialog.dismissWithAnimation();
    }


    /**
     * Opens a confirmation on top of the action dialog. Cancel closes only the confirmation and
     * leaves the action dialog open. Confirm goes to deleteItem, which closes both.
     */
    private void showDeleteConfirm(int position, SweetAlertDialog dialog) {


        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi\u011finizden_eminmisiniz"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(dialogInner -> {
                    dialogInner.dismissWithAnimation();
                })
                .setConfirmClickListener(dialogInner -> {
                    this.deleteItem(position, dialog, dialogInner);
                })
                .show();
    }

    /**
     * Passes the item as JSON plus its ids, opening the first tab. The STATE_7 request code lets
     * onActivityResult finish this screen when the list is empty after an OK result.
     */
    private void openDetail(int position, SweetAlertDialog dialog) {
        ProcessItem item = adapter.items.get(position);
        Intent intentToOpenDetail = new Intent(this, WorkflowDetailActivity.class);
        intentToOpenDetail.putExtra("ProcessItem", new Gson().toJson(item));
        intentToOpenDetail.putExtra("ProcessID", item.ProcessId);
        intentToOpenDetail.putExtra("RequestID", item.RequestId);
        intentToOpenDetail.putExtra("SelectedTab", 0);
        new ActivityLauncher(this, intentToOpenDetail, false, true, AppConstants.STATE_7).execute();
        dialog.dismissWithAnimation();
    }

    /**
     * Runs on the UI thread after each page load. A null page is treated as empty but still counts
     * as a page, so pageIndex still advances.
     */
    private void showItems(List<ProcessItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Each new page drops the current selection and resets the select icon to its outline. The
        // field is initialised and only ever reassigned to a new list, so this check always
        // passes.
        if (selectedRequests != null) {
            selectedRequests.clear();
            menu.findItem(R.id.select).setIcon(R.drawable.ic_baseline_delete_outline_24);
        }



        // Appends rather than replaces, so callers that want a fresh list call clearList first.
        this.adapter.insert(items);
        // Example: with ProjectCount 25 and 20 rows after the first page, load-more stays on, and
        // once a second page brings the count to 25 it is turned off. A ProjectCount of 0, the
        // default, turns it off after the first page.
        if(adapter.getItemCount() >= projectCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }
        // With no rows there is nothing to select, so the select-all button and the select menu
        // item are hidden. This method never makes them visible again when rows come back.
        if ( adapter.getItemCount()  == 0) {
            recyclerView.showEmptyView();
            if(selectButton != null) {
                selectButton.setVisibility(View.GONE);
            }
            if(menu != null) {
                if(menu.findItem(R.id.select) != null) {
                    menu.findItem(R.id.select).setVisible(false);
                }
            }
        } else {
            recyclerView.hideEmptyView();

        }
        pageIndex++;
    }

    /**
     * The toolbar's up arrow goes through finishWithResult, the same as the back button, so both
     * report dataChanged.
     */
    private void setupToolbar() {
        toolbar = this.getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.projectCaption);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Before launching the quick view with request code STATE_7, stores this activity in
     * EbaApplication under the NotificationListActivity key and passes the item JSON, both ids and
     * the row's position as ItemIndex.
     */
    private void openQuickView(int position) {
        ProcessItem item = adapter.items.get(position);
        Intent intentToOpenQuickView = new Intent(this, WorkflowQuickViewActivity.class);
        intentToOpenQuickView.putExtra("ProcessItem", new Gson().toJson(item));
        intentToOpenQuickView.putExtra("ProcessID", item.ProcessId);
        intentToOpenQuickView.putExtra("RequestID", item.RequestId);
        intentToOpenQuickView.putExtra("WorkflowItemType", 2);
        intentToOpenQuickView.putExtra("WorkflowListStyle", 1);
        intentToOpenQuickView.putExtra("IsShowListing", true);
        intentToOpenQuickView.putExtra("ItemIndex", position);
        EbaApplication.putStoredObject("NotificationListActivity", this);
        new ActivityLauncher(this, intentToOpenQuickView, false, true, AppConstants.STATE_7).execute();
    }

    /**
     * The dialog's cancel button is labelled Delete and its confirm button View. So the cancel
     * listener opens the delete confirmation and the confirm listener opens the detail. Tapping
     * outside or pressing back just closes the dialog.
     */
    private void showItemActions(int position) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog
                .setTitleText(LanguageManager.getInstance().translate("1700091", "i\u015flem"))
                .setContentText(LanguageManager.getInstance().translate("1800684", "L\u00fctfen yapmak istedi\u011finiz i\u015flemi se\u00e7in"))
                .setCancelText(LanguageManager.getInstance().translate("1700139", "Sil"))
                .setConfirmText(LanguageManager.getInstance().translate("1100391", "G\u00f6r\u00fcnt\u00fcle"))
                .showCancelButton(true)
                .setCancelClickListener(d -> {
                            this.showDeleteConfirm(position, d);
                        }
                )
                .setConfirmClickListener(d -> {
                            this.openDetail(position, d);
                        }
                )
               .show();
    }


    /**
     * Every caller here passes projectName as orderBy. The swipe spinner is shown for the request
     * and cleared in onFinish. On success, the response is flattened by collectProcessesType2, and
     * then shown and forwarded on the UI thread. The optional callback receives onSuccess and then
     * onFinish only on success; on failure it is never called.
     */
    public void loadNotifications(Integer pageIndex, String searchString, String orderBy, ProgressCallback<List<ProcessItem>> callback) {
        recyclerView.setRefreshing(true);

        ProcessApi.getInstance(this).loadProcessPage(pageIndex, searchString, orderBy, new ProgressCallback<AllProcessItem>(this) {
            @Override
            public void onFinish() {
                NotificationListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                    }
                });

            }

            @Override
            public void onSuccess(AllProcessItem response) {
                List<ProcessItem> items = ProcessApi.getInstance(NotificationListActivity.this).collectProcessesType2(response);
                NotificationListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showItems(items);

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
     * Reads ProjectCaption, ProjectName and ProjectCount from the launch extras, which are
     * dereferenced without a check and so must be present. All three loads it sets up (initial,
     * refresh and load-more) are posted with a 100 ms delay.
     */
    public void initRecyclerView(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        projectCaption = extras.getString("ProjectCaption", "");
        projectName = extras.getString("ProjectName", "");
        projectCount = extras.getInt("ProjectCount", 0);

        recyclerView = findViewById(R.id.ListViewNotifications);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(NotificationListActivity.this));

        // Pull-to-refresh empties the list, reloads page 0 and scrolls back to the top. The scroll
        // happens only when the load succeeds, because only then is the callback's onFinish
        // called.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearList();
                        loadNotifications(0, "", projectName, new ProgressCallback<List<ProcessItem>>(NotificationListActivity.this) {
                            @Override
                            public void onFinish() {
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<ProcessItem> items) {
                            }
                        });
                    }
                }, 100);
            }
        });

        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);

        // Requests whatever pageIndex is when the delayed runnable runs. showItems advances it
        // only after that page arrives.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications(pageIndex, "", projectName, null);
                    }
                }, 100);
            }
        });


        // The adapter starts with its own empty list. The empty view stays hidden while the first
        // page loads, and showItems decides its state once rows arrive.
        this.adapter = new NotificationAdapter(new ArrayList<ProcessItem>());
        recyclerView.setAdapter(this.adapter);
        recyclerView.hideEmptyView();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNotifications(0, "", projectName, null);
            }
        }, 100);
    }

    /**
     * Reloads page 0. Without clearFirst, that page is appended to the existing rows and pageIndex
     * keeps counting from its current value.
     */
    public void refreshList(final boolean clearFirst) {
        if (clearFirst) {
            clearList();
        }
        loadNotifications(0, "", projectName, null);

    }

    /**
     * Resets paging to page 0 and drops the selection and every row, so the next load starts from
     * scratch. The item objects' isSelected flags go with the rows.
     */
    public void clearList() {
        this.pageIndex = 0;
        selectedRequests.clear();
        adapter.items.clear();
        adapter.notifyDataSetChanged();

    }


    /**
     * Every returning activity triggers a full reload, whatever its request code. A STATE_7 OK
     * result while the list is empty also finishes this screen with RESULT_OK, and the reload
     * still starts after finish() is called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AppConstants.STATE_7)
        {
            if (resultCode == Activity.RESULT_OK) {
                if(adapter.getItemCount()==0)
                {
                    setResult(Activity.RESULT_OK, new Intent() );
                    finish();
                }
            }
        }
        refreshList(true);
        // Runs right after the clear, so the range it rebinds is empty until the new page arrives.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list_activity);
        this.initRecyclerView(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onDestroy() {
        AppHelper.getInstance(this).dismissProgress();
        super.onDestroy();
    }

    /**
     * The select item has two roles. With nothing selected, it toggles selection mode. With at
     * least one selected request, it asks to bulk-delete them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.select: {
                this.selectMenuItem = item;
                if (selectedRequests.size() == 0) {
                    if (selectionMode == false) {
                        selectionMode = true;
                        adapter.notifyDataSetChanged();
                        // The button is wired on the first entry into selection mode. Select-all
                        // marks every loaded row and rebuilds selectedRequests from scratch, so
                        // pressing it twice doesn't duplicate ids. Rows loaded later are not
                        // included.
                        selectButton = findViewById(R.id.btnAllAct);
                        selectButton.setVisibility(View.VISIBLE);
                        selectButton.setText(LanguageManager.getInstance().translate("1800320","T\u00fcm\u00fcn\u00fc Sil"));
                        selectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedRequests.clear();
                                for (ProcessItem i : adapter.getItems()) {
                                    i.isSelected = true;
                                }
                                adapter.notifyDataSetChanged();
                                for (ProcessItem i : adapter.getItems()) {
                                    ProcessRequest r = new ProcessRequest();
                                    r.ProcessId = i.ProcessId;
                                    r.RequestId = i.RequestId;
                                    selectedRequests.add(r);
                                }
                                selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
                            }
                        });
                    } else {
                        selectionMode = false;
                        adapter.notifyDataSetChanged();
                        selectButton.setVisibility(View.GONE);

                    }
                    break;
                }
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istedi\u011finizden_eminmisiniz"))
                        .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                        .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog DSweetAlertDialog) {
                                // Sends every selected id in one call. On success the list reloads
                                // from page 0, the icon resets and a new empty selection list
                                // replaces the old one. The dialog closes right away, before the
                                // response.
                                ProcessApi.getInstance(NotificationListActivity.this).deleteNotifications(selectedRequests, new ProgressCallback<StatusInfoItem>(NotificationListActivity.this) {
                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onSuccess(StatusInfoItem arg0) {
                                        NotificationListActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshList(true);
                                                selectMenuItem.setIcon(R.drawable.ic_baseline_delete_outline_24);
                                                selectedRequests = new ArrayList<>();
                                            }
                                        });
                                    }
                                });
                                DSweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_workflow_management_tab_notification_group, menu);
        // The select item is shown only when serverVersionCode has the form "6.7.N" with N above 100.
        // For example, "6.7.101" shows it, while "6.7.100" and "6.8.200" hide it. The key needs at
        // least three dot-separated parts, and the third must parse as an integer, or this throws.
        StringTokenizer st = new StringTokenizer(AppConstants.serverVersionCode, ".");
        String buildNumber1 = st.nextToken();
        String buildNumber2 = st.nextToken();
        int buildNumber3 = Integer.valueOf(st.nextToken());
        menu.findItem(R.id.select).setVisible(buildNumber1.equals("6") && (buildNumber2.equals("7") && buildNumber3 > 100));

        // Stored so showItems can reset the select icon and hide the item when the list is empty.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * items and displayItems refer to the same list, which the activity also reads and clears
     * directly through adapter.items.
     */
    public class NotificationAdapter extends UltimateViewAdapter<NotificationAdapter.NotificationItemViewHolder> {
        private final List<ProcessItem> items;
        private final List<ProcessItem> displayItems;

        public NotificationAdapter(List<ProcessItem> items) {
            if (items == null) {
                items = new ArrayList<>();
            }
            this.items = items;
            this.displayItems = items;
        }

        /**
         * items is never null after construction, so this returns the live list, and callers that
         * change it change the adapter's data.
         */
        public List<ProcessItem> getItems() {
            return items == null ? new ArrayList<>() : items;
        }

        /**
         * Turns an adapter position into a list index: with a custom header, position 1 maps to
         * index 0. A position past the end of the list gives null.
         */
        public ProcessItem getItem(int position) {
            if (customHeaderView != null) {
                position--;
            }

            if (position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public NotificationItemViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public NotificationItemViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public int getAdapterItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Uses the checkbox's selected state, copied from item.isSelected during binding, to
         * decide which way to toggle. Unchecking removes the first request whose ProcessId
         * matches, and if none matches the list is left as is. Example: with requests for ids 3
         * and 7, unchecking 7 removes index 1, and the icon stays filled because one request
         * remains.
         */
        private void toggleItemSelection(NotificationItemViewHolder viewHolder, ProcessItem item, View v) {
            if (viewHolder.checkBox.isSelected()) {
                item.isSelected = false;

                int i = 0;
                for (ProcessRequest r : selectedRequests) {
                    if (item.ProcessId == r.ProcessId) {
                        break;
                    }
                    i++;
                }
                if (i < selectedRequests.size()) {
                    selectedRequests.remove(i);
                }

                if (selectedRequests.size() == 0) {
                    selectMenuItem.setIcon(R.drawable.ic_baseline_delete_outline_24);
                } else {
                    selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
                }

            } else {

                item.isSelected = true;
                ProcessRequest r = new ProcessRequest();
                r.ProcessId = item.ProcessId;
                r.RequestId = item.RequestId;
                selectedRequests.add(r);
                selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
            }
            // Rebinds every row so the checkboxes and panels show the new isSelected values.
            notifyDataSetChanged();

        }


        @Override
        public void onBindViewHolder(final NotificationItemViewHolder viewHolder, int position) {



            // Skips positions that are not data rows: the header at 0 when there is one, and the
            // load-more row or anything past the list. Example: with no header and 5 items,
            // positions 0 to 4 bind and position 5 returns.
            if (position >= getItemCount() ||
                    (customHeaderView != null ? position > items.size() : position >= items.size()) ||
                    (customHeaderView != null && position <= 0)) {
                return;
            }

            final ProcessItem item = getItem(position);
            viewHolder.outerPanel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time rather than the bound position,
                    // which would be stale after rows are removed above it.
                    openQuickView(viewHolder.getAdapterPosition());
                }
            });

            viewHolder.outerPanel.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    showItemActions(viewHolder.getAdapterPosition());
                    return true;
                }
            });

            viewHolder.checkBox.setOnClickListener((v ) -> {
                toggleItemSelection(viewHolder, item, v);

            });

            // A row's own selection shows its select panel. Selection mode then forces the panel
            // on for every row, so the else branch only has a visible effect outside selection
            // mode.
            if (item.isSelected) {
                viewHolder.selectPanel.setVisibility(View.VISIBLE);
                viewHolder.smallIconPanel.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.selectPanel.setVisibility(View.INVISIBLE);
                viewHolder.smallIconPanel.setVisibility(View.VISIBLE);
            }
            if (NotificationListActivity.this.selectionMode) {
                viewHolder.selectPanel.setVisibility(View.VISIBLE);
                viewHolder.smallIconPanel.setVisibility(View.INVISIBLE);
            }
            // Both states are set because toggleItemSelection reads isSelected() to know which way
            // to toggle.
            viewHolder.checkBox.setChecked(item.isSelected);
            viewHolder.checkBox.setSelected(item.isSelected);


            viewHolder.projectNameView.setText(item.ProjectCaption);
            viewHolder.dateView.setText(AppHelper.getInstance(NotificationListActivity.this).normalizeDate(item.RequestDate));

            // Attribute rows are rebuilt on each bind because a recycled holder still holds the
            // previous item's views.
            Integer index = 0;
            viewHolder.attributesContainer.removeAllViews();
            // Unseen items (IsSeen false) get the highlighted backgrounds and bold texts, and seen
            // items get the plain background. A null IsSeen leaves these as the recycled view last
            // had them.
            if (item.IsSeen != null) {
                boolean unseen = item.IsSeen.equals(false);
                viewHolder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), unseen ? R.drawable.workflow_notification_list_item_round_corners : R.drawable.workflow_message_list_sub_item_round_corners));
                viewHolder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), unseen ? R.drawable.workflow_notification_list_item_small_icon : R.drawable.workflow_message_list_sub_item_round_corners));
                viewHolder.projectNameView.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
                viewHolder.dateView.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
            }
            // ICON attributes are skipped before the count check, so they don't use up any of the
            // four slots. Example: ICON, A, B, C, D, E shows A to D.
            for (AttributeItem attribute : item.Attributes) {
                if (attribute.Name.equals("ICON") )
                {
                    continue;
                }
                // at most four attributes are shown
                if (index == 4) {
                    break;
                }
                TextView labelView = new TextView(NotificationListActivity.this);
                TextView valueView = new TextView(NotificationListActivity.this);

                final float scale = NotificationListActivity.this.getResources().getDisplayMetrics().density;
                // Converts 100 dp to pixels, rounded to the nearest pixel: at density 2.0 the
                // label is 200 px wide, and at 1.5 it is 150 px. This fixed width keeps the values
                // aligned across rows.
                int pixels = (int) (100 * scale + 0.5f);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                labelView.setWidth(pixels);
                labelView.setText(attribute.Name);
                labelView.setTextColor(Color.parseColor("#CF8D05"));
                labelView.setSingleLine();
                labelView.setEllipsize(TextUtils.TruncateAt.END);

                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String value = attribute.Value;
                // Date-typed values are normalised the same way as the row date, then prefixed
                // with ": " to follow the label.
                if (attribute.IsDate) {
                    value = AppHelper.getInstance(NotificationListActivity.this).normalizeDate(value);
                }
                valueView.setText(String.format(": %s", value));
                valueView.setTextColor(Color.parseColor("#424251"));
                valueView.setMaxLines(2);
                valueView.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout linearLayout = new LinearLayout(NotificationListActivity.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setPadding(0, 0, 0, 7);
                linearLayout.addView(labelView);
                linearLayout.addView(valueView);
                viewHolder.attributesContainer.addView(linearLayout);

                // The row's seen or unseen styling is set before this loop; here the attribute
                // texts follow it. A null IsSeen leaves them as the recycled view had them.
                if (item.IsSeen != null) {

                    if (item.IsSeen.equals(false)) {

                        labelView.setTypeface(null, Typeface.BOLD);
                        valueView.setTypeface(null, Typeface.BOLD);

                    } else {
                        labelView.setTypeface(null, Typeface.NORMAL);
                        valueView.setTypeface(null, Typeface.NORMAL);

                    }
                }


                // Counts only attributes actually added, which the limit check above compares with
                // 4.
                index++;
            }
        }

        /**
         * Every row uses the same layout, and the holder constructor looks up its views.
         */
        @Override
        public NotificationItemViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_notification_list_fragment_list_item, parent, false);
            return new NotificationItemViewHolder(v, true);
        }

        /**
         * Passes the page to the base adapter's insertInternal together with the backing list. A
         * null page is ignored.
         */
        public void insert(List<ProcessItem> items) {

            if (items != null && this.items != null) {

                insertInternal(items, this.items);
            }

        }

        /**
         * position is an index into items; RemoveItemRunnable finds it with indexOf on that list.
         */
        public void removeItem(int position) {
            if (items != null) {
                removeInternal(items, position);
            }
        }

        /**
         * When bindViews is false, every view field stays null. This adapter always creates
         * holders with true.
         */
        public class NotificationItemViewHolder extends UltimateRecyclerviewViewHolder {

            public TextView projectNameView;
            public TextView dateView;
            public LinearLayout attributesContainer;
            public RelativeLayout bigIconPanel;
            public RelativeLayout smallIconPanel, outerPanel, selectPanel;
            public CheckBox checkBox;

            public NotificationItemViewHolder(View itemView, boolean bindViews) {
                super(itemView);
                if (bindViews && itemView != null) {
                    projectNameView = itemView.findViewById(R.id.TxtProjectName);
                    dateView = itemView.findViewById(R.id.TxtProjectDate);
                    attributesContainer = itemView.findViewById(R.id.PnlAttributeFieldContainer);
                    bigIconPanel = itemView.findViewById(R.id.PnlBigIcon);
                    smallIconPanel = itemView.findViewById(R.id.PnlSmallIcon);
                    outerPanel = itemView.findViewById(R.id.PnlOuter);
                    selectPanel = itemView.findViewById(R.id.PnlSelect);
                    checkBox = itemView.findViewById(R.id.cbSelect);
                }
            }
        }
    }
}
