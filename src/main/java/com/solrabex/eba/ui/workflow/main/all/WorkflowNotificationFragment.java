/*
 * Shows the workflow notification list as a pull-to-refresh, load-more list, and lets the user
 * search it, open an item, and select and delete items. fetchNotifications asks
 * ProcessApi.loadNotifications for one page with the current query and stores the reported total.
 * It converts the response with collectProcessesType2 and then, on the UI thread, calls
 * appendPage, which either replaces or extends the list, sets load-more and the empty view, and
 * advances page. selectedRequests holds one request per checked row and mirrors the rows'
 * isSelected flags. initViews must run before any load, and the options menu must exist before a
 * page arrives, because appendPage reads optionsMenu.
 */
package com.solrabex.eba.ui.workflow.main.all;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AttributeItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.ProcessRequest;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.solrabex.eba.ui.workflow.quickview.WorkflowQuickViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class WorkflowNotificationFragment extends BaseFragment{

    private MenuItem searchMenuItem;
    private SearchView searchView;
    private MenuItem selectMenuItem;
    private UltimateRecyclerView recyclerView;
    public NotificationAdapter adapter;
    private WorkflowManagementActivity activity;
    /**
     * processItems is handed to the adapter as its source in initViews. openQuickView, openDetail,
     * deleteItem and toggleSelection read rows from it by adapter position.
     */
    private List<ProcessItem> processItems = new ArrayList<>();
    /**
     * Set when loadData schedules the first page and again after each appendPage. resetList clears
     * it, which makes the next loadData call take its first-load branch.
     */
    public boolean loaded = false;
    /**
     * Index of the next page to request. appendPage adds one after every result and resetList sets
     * it back to 0. For example, once page 0 has arrived it holds 1, so a load-more asks for page
     * 1.
     */
    public Integer page = 0;
    /**
     * Item count reported by the last response. appendPage turns load-more off once the list holds
     * at least this many rows.
     */
    public Integer totalCount = 0;
    /**
     * One ProcessId/RequestId pair per checked row, sent as a whole to deleteNotifications.
     * appendPage empties it on every load, because the rows it refers to may be gone.
     */
    private List<ProcessRequest> selectedRequests = new ArrayList<ProcessRequest>();
    /**
     * Search text reused by every page request and reload. Collapsing the search field sets it to
     * empty.
     */
    private String query = "";
    /**
     * While this is true, every row shows its select panel whether it is checked or not.
     */
    private Boolean selectionMode = false;
    private Menu optionsMenu = null;
    private Button selectAllButton = null;
    /**
     * True only while a load-more request is pending. It tells appendPage to append rather than
     * replace, and appendPage clears it afterwards.
     */
    private boolean reloading = false;

    public static WorkflowNotificationFragment newInstance(){
        return new WorkflowNotificationFragment();
    }

    /**
     * Binds ProcessItem rows. Each row shows the project name, the request date and at most four
     * attribute lines, with styling that depends on whether the item has been seen.
     */
    public class NotificationAdapter extends easyRegularAdapter<ProcessItem,NotificationAdapter.ItemViewHolder>{
        public NotificationAdapter(List<ProcessItem> processInstanceItems) {
            super(processInstanceItems);
        }

        /**
         * Empties the adapter's source list in place and redraws every row.
         */
        public void clearItems(){
            getItems().clear();
            this.notifyDataSetChanged();
        }

        /**
         * Returns the adapter's source field itself. selectAllItems flags the entries directly and
         * removeAllItems clears it.
         */
        public List<ProcessItem> getItems()
        {
            return source;
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_management_tab_notification_list_fragment_list_item;
        }

        @Override
        protected NotificationAdapter.ItemViewHolder newViewHolder(View view) {
            // List rows look up their child views. Footer holders at 104 pass false, so their
            // fields stay null.
            return new NotificationAdapter.ItemViewHolder(view,true);
        }

        @Override
        public ItemViewHolder newFooterHolder(View view) {
            return new ItemViewHolder(view,false);
        }

        @Override
        protected void withBindHolder(ItemViewHolder holder, ProcessItem model, int position) {
            // Listeners are attached again on every bind because holders are recycled. Each one
            // reads the holder's position at click time, not the position it was bound at.
            holder.outerPanel.setOnClickListener(view -> {
                onItemClick(holder,view);
            });

            // The listener returns true whatever onItemLongClick returns, so a long press is
            // always consumed.
            holder.outerPanel.setOnLongClickListener(view -> {
                onItemLongClick(holder,view);
                return true;
            });

            holder.selectBox.setOnClickListener(view -> {
                toggleSelection(holder,model,view);
            });

            // A checked row shows its select panel in place of the small icon. The selectionMode
            // check below then forces the select panel onto every row.
            if(model.isSelected){
                holder.selectPanel.setVisibility(View.VISIBLE);
                holder.smallIconPanel.setVisibility(View.INVISIBLE);
            }
            else{
                holder.selectPanel.setVisibility(View.INVISIBLE);
                holder.smallIconPanel.setVisibility(View.VISIBLE);
            }

            if(selectionMode){
                holder.selectPanel.setVisibility(View.VISIBLE);
                holder.smallIconPanel.setVisibility(View.INVISIBLE);
            }

            // Both flags are kept equal to model.isSelected, because toggleSelection reads
            // isSelected() from the box to decide whether a tap checks or unchecks the row.
            holder.selectBox.setChecked(model.isSelected);
            holder.selectBox.setSelected(model.isSelected);
            holder.projectName.setText(model.ProjectName);
            holder.projectDate.setText(AppHelper.getInstance(activity).normalizeDate(model.RequestDate));

            // Recycled rows still hold the attribute lines of the item they showed before, so they
            // are removed before new ones are added.
            holder.attributeContainer.removeAllViews();
            holder.attributeContainer.removeAllViews();

            int displayedFields = 0;
            // An item counts as unseen only when IsSeen is false. It then gets bold text and the
            // notification drawables, while a seen item gets the sub-item drawable on both panels.
            if(model.IsSeen != null){
                boolean unseen = model.IsSeen.equals(false);
                holder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), unseen ? R.drawable.workflow_notification_list_item_round_corners : R.drawable.workflow_message_list_sub_item_round_corners));
                holder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), unseen ? R.drawable.workflow_notification_list_item_small_icon : R.drawable.workflow_message_list_sub_item_round_corners));
                holder.projectName.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
                holder.projectDate.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
            }

            // ICON attributes are skipped and not counted, and the loop stops once four lines have
            // been added. For example, the attributes [ICON, A, B, C, D, E] produce lines A
            // through D.
            for(AttributeItem attribute : model.Attributes){
                if(attribute.Name.equals("ICON"))
                    continue;
                if(displayedFields == 4)
                    break;

                TextView tvLabel = new TextView(activity);
                TextView tvValue = new TextView(activity);
                // Turns 100 dp into pixels, rounded to the nearest pixel. At density 2.0 this
                // gives (int)(200 + 0.5) = 200 px, so labels share one column width.
                final float scale = activity.getResources().getDisplayMetrics().density;
                int labelWidth = (int) (100 * scale + 0.5f);

                tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvLabel.setWidth(labelWidth);
                tvLabel.setText(attribute.Name);
                tvLabel.setTextColor(Color.parseColor("#CF8D05"));
                tvLabel.setSingleLine();
                tvLabel.setEllipsize(TextUtils.TruncateAt.END);


                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String value = attribute.Value;

                // Date attributes go through the same normalizeDate call as the row's RequestDate.
                if(attribute.IsDate)
                    value = AppHelper.getInstance(activity).normalizeDate(value);

                // The label column holds only the name, so the colon is put in front of the value.
                // A value of 12 is shown as ": 12".
                tvValue.setText(String.format(": %s",value));
                tvValue.setTextColor(Color.parseColor("#424251"));
                tvValue.setMaxLines(2);
                tvValue.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.HORIZONTAL);
                wrapper.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                // setPadding takes pixels, so the gap under each line is 7 px whatever the screen
                // density.
                wrapper.setPadding(0,0,0,7);
                wrapper.addView(tvLabel);
                wrapper.addView(tvValue);

                holder.attributeContainer.addView(wrapper);

                // The row's styling is set before the loop; the attribute texts follow it here. A
                // null IsSeen leaves them as the recycled view last had them.
                if(model.IsSeen != null){
                    if(model.IsSeen.equals(false)){
                        tvLabel.setTypeface(null, Typeface.BOLD);
                        tvValue.setTypeface(null, Typeface.BOLD);
                    }
                    else{
                        tvLabel.setTypeface(null, Typeface.NORMAL);
                        tvValue.setTypeface(null, Typeface.NORMAL);
                    }
                }

                // Only lines that were actually added count toward the limit of four.
                displayedFields++;
            }
        }

        private void onItemClick(NotificationAdapter.ItemViewHolder holder, View view) {
            openQuickView(holder.getAdapterPosition());
        }

        /**
         * Offers view or delete actions for the row at the holder's current position.
         */
        private boolean onItemLongClick(NotificationAdapter.ItemViewHolder holder, View view) {
            showItemActions(holder.getAdapterPosition());
            return false;
        }

        /**
         * If the box is already selected, the first entry with the model's ProcessId is removed
         * from selectedRequests. When no entry matches, index ends equal to the list's size and
         * nothing is removed; with ProcessIds [5, 8, 9] and model 8, index 1 is removed. The
         * delete icon becomes outlined when the list is empty and filled otherwise. Checking a row
         * adds its ids, read from processItems at the holder's position. selectMenuItem is
         * assigned only in onOptionsItemSelected, so this relies on the select item having been
         * tapped before.
         */
        private void toggleSelection(NotificationAdapter.ItemViewHolder holder, ProcessItem model, View view) {
            if(holder.selectBox.isSelected()){
                model.isSelected = false;
                int index = 0;

                for(ProcessRequest request : selectedRequests){
                    if(model.ProcessId.intValue() == request.ProcessId)
                        break;

                    index++;
                }

                if(index < selectedRequests.size())
                    selectedRequests.remove(index);

                if(selectedRequests.size() == 0)
                    selectMenuItem.setIcon(R.drawable.ic_baseline_delete_outline_24);
                else
                    selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
            } else{
                model.isSelected = true;

                ProcessRequest request = new ProcessRequest();
                request.ProcessId = processItems.get(holder.getAdapterPosition()).ProcessId;
                request.RequestId = processItems.get(holder.getAdapterPosition()).RequestId;

                selectedRequests.add(request);
                selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
            }

            // Rebinds every row so that the checkbox and the panels match the updated flag.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return source.size();
        }

        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView projectName;
            public TextView projectDate;
            public RelativeLayout outerPanel;
            public RelativeLayout bigIconPanel;
            public RelativeLayout smallIconPanel;
            public RelativeLayout selectPanel;
            public LinearLayout attributeContainer;
            public CheckBox selectBox;

            /**
             * When isListItem is false, no child views are looked up and every field stays null.
             */
            public ItemViewHolder(View view,boolean isListItem) {
                super(view);
                if(!isListItem)
                    return;

                this.projectName = view.findViewById(R.id.TxtProjectName);
                this.projectDate = view.findViewById(R.id.TxtProjectDate);
                this.attributeContainer = view.findViewById(R.id.PnlAttributeFieldContainer);
                this.outerPanel = view.findViewById(R.id.PnlOuter);
                this.bigIconPanel = view.findViewById(R.id.PnlBigIcon);
                this.smallIconPanel = view.findViewById(R.id.PnlSmallIcon);
                this.selectPanel = view.findViewById(R.id.PnlSelect);
                this.selectBox = view.findViewById(R.id.cbSelect);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment,container,false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the hosting activity is not a WorkflowManagementActivity. The later
        // calls into activity (tabPagerAdapter, loadTabCounts, allTabFragment) depend on it.
        activity = (WorkflowManagementActivity)getActivity();
        // Without this, onCreateOptionsMenu is not called, and neither the search view nor the
        // select item would be set up.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Needs the inflated view from onCreateView, because getView() is used to find the list.
        recyclerView = getView().findViewById(R.id.ListViewWorkflowManagementNotifications);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-refresh and load-more both go through 100 ms delayed handlers in onRefresh and
        // onLoadMore.
        recyclerView.setDefaultOnRefreshListener(() -> onRefresh());
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);

        recyclerView.setOnLoadMoreListener((int i, int i1) -> onLoadMore(i,i1));

        adapter = new NotificationAdapter(processItems);

        recyclerView.setAdapter(adapter);
        // The empty view stays hidden until appendPage has a result to judge by.
        recyclerView.hideEmptyView();
    }

    /**
     * On the first call, page 0 is fetched after 100 ms. After that, a call does something only
     * when AppConstants.refreshRequested is set: it clears the list, and it refetches only if this
     * fragment is resumed and visible. Otherwise loaded stays false from resetList, so the next
     * call takes the first-load branch again.
     */
    @Override
    public void loadData() {
        if(!loaded){
            loaded = true;
            new Handler().postDelayed(() -> { loadFirstPage(); },100);
        }
        else{
            if(AppConstants.refreshRequested){
                resetList();
                if(isResumed() && getUserVisibleHint()){
                    loaded = true;
                    loadFirstPage();
                }
            }
        }

        // When this fragment is the activity's selected tab and a query remains, the search field
        // is opened again. post runs this after the UI work that is already queued.
        if(activity.tabPagerAdapter.getFragment(activity.selectedTab) instanceof WorkflowNotificationFragment && !TextUtils.isEmpty(query)){
            searchView.post(() -> { expandSearchView(); });
        }
    }

    // Restores the search field with the current query when the tab is shown again
    private void expandSearchView(){
        MenuItemCompat.expandActionView(searchMenuItem);
        searchView.setQuery(query,false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress display that a pending request may have shown, so it does not stay
        // on screen after the fragment.
        AppHelper.getInstance(getActivity()).dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items already in the shared menu, so it holds only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.menu_workflow_management_tab_notification, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413","arama"));

        MenuItemCompat.setShowAsAction(searchMenuItem,9);
        MenuItemCompat.setActionView(searchMenuItem,searchView);
        // Collapsing the search field drops the filter and loads page 0 again without a query.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                query = "";
                resetList();
                fetchNotifications(0,query,null);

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
                // Typing only records non-empty text and never fetches, and empty text keeps the
                // previous query. Requests are sent on submit, which resets the list and loads
                // page 0 with the new text.
                if(TextUtils.isEmpty(s))
                    return false;

                query = s;

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                AppHelper.getInstance(activity).hideKeyboard();
                query = s;
                resetList();
                fetchNotifications(0,query,null);
                return true;
            }
        });

        // The select item is shown only when serverVersionCode is set to something other than the
        // literal "VersionCode", isUpdateRequired(100) holds, and items are loaded. If the key is
        // set but either check fails, the visibility is left as inflated.
        if(!String.valueOf(AppConstants.serverVersionCode).equals("VersionCode") && !TextUtils.isEmpty(AppConstants.serverVersionCode)){
            if(AppHelper.getInstance(activity).isUpdateRequired(100)){
                if(processItems.size()>0){
                    menu.findItem(R.id.select).setVisible(true);
                }
            }
        }
        else{
            menu.findItem(R.id.select).setVisible(false);
        }

        // Kept for appendPage and applyResult, which show, hide and change the icon of the select
        // item.
        optionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With nothing checked, a tap turns selection mode on or off together with the activity's
        // select-all button. With rows checked, it asks for confirmation and then deletes them
        // all. The item is stored for the icon changes made elsewhere.
        if(item.getItemId()==R.id.select){
            selectMenuItem = item;

            if(selectedRequests.size()==0){
                if(selectionMode==false){
                    selectionMode = true;

                    adapter.notifyDataSetChanged();

                    // The button belongs to the activity's layout, and its listener is set again
                    // each time selection mode is turned on.
                    selectAllButton = (Button)activity.findViewById(R.id.btnAllFrg);
                    selectAllButton.setVisibility(View.VISIBLE);
                    selectAllButton.setText(LanguageManager.getInstance().translate("1800320","Tümünü Sil"));

                    selectAllButton.setOnClickListener(view -> {
                        selectAllItems(view);
                    });
                }
                else{
                    selectionMode = false;
                    adapter.notifyDataSetChanged();
                    selectAllButton.setVisibility(View.GONE);
                }
            }
            else{
                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

                pDialog.setTitleText(LanguageManager.getInstance().translate("1701153","uyari"));
                pDialog.setContentText(LanguageManager.getInstance().translate("1700141","silme_istediğinizden_eminmisiniz"));
                pDialog.setCancelText(LanguageManager.getInstance().translate("1701236","iptal"));
                pDialog.setConfirmText(LanguageManager.getInstance().translate("1700195","evet"));

                pDialog.showCancelButton(true)
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .setConfirmClickListener(sDialog -> {
                            deleteSelectedItems(sDialog);
                        })
                        .show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh handler. resetList sets page to 0, so the fetch asks for page 0 with the
     * current query. The callback's onFinish scrolls back to the top after applyResult has
     * appended the rows.
     */
    private void refreshList(){
        // Setting this flag makes later tab visits reset the list in loadData (and refetch it on
        // the shown tab).
        AppConstants.refreshRequested = true;

        resetList();
        fetchNotifications(page, query, new ProgressCallback<List<ProcessItem>>(activity) {
            @Override
            public void onSuccess(List<ProcessItem> responseObject) {

            }

            @Override
            public void onFinish() {
                recyclerView.mRecyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Asks for the page that appendPage last advanced to. After pages 0 and 1 have arrived, this
     * requests page 2 and appends it.
     */
    private void loadNextPage(){
        reloading = true;
        fetchNotifications(page, query, null);
    }

    /**
     * Asks for page 0 with the current query. reloading is false, so appendPage replaces whatever
     * is shown.
     */
    private void loadFirstPage(){
        fetchNotifications(0,query,null);
    }

    /**
     * The item is read at the position the dialog was opened for and sent to
     * ProcessApi.showDocument with its ids. On success, removeItem looks the row up again by
     * identity, because the list may have changed in the meantime, and removes it only if it is
     * still there. An empty list is reloaded from page 0, and the tab counts and the all-tab list
     * are refreshed. The dialog closes at once, without waiting for the reply.
     */
    private void deleteItem(int position,SweetAlertDialog sDialog){
        ProcessItem processInstanceItem = processItems.get(position);

        ProcessApi.getInstance(activity).showDocument(processInstanceItem.ProcessId, processInstanceItem.RequestId, new ProgressCallback<StatusInfoItem>(activity) {
            @Override
            public void onSuccess(StatusInfoItem responseObject) {
                activity.runOnUiThread(() -> {
                    removeItem(position);
                });
            }

            @Override
            public void onFinish() {

            }

            private void removeItem(int position) {
                int index = processItems.indexOf(processInstanceItem);
                if(index >= 0)
                    adapter.removeAt(index);

                if(adapter.getItemCount() == 0)
                    reloadList(true);

                if(activity != null){
                    activity.loadTabCounts();

                    if(activity.allTabFragment!=null)
                        activity.allTabFragment.reloadAll(true);
                }
            }
        });

        sDialog.dismissWithAnimation();
    }

    /**
     * The list is cleared before it is rebuilt with one request per loaded row, so rows checked
     * earlier are not added twice. Only rows already loaded are covered.
     */
    private void selectAllItems(View view){
        selectedRequests.clear();

        for (ProcessItem item : adapter.getItems()){
            item.isSelected = true;
        }

        adapter.notifyDataSetChanged();

        for (ProcessItem item : adapter.getItems()){
            ProcessRequest selectedRequest = new ProcessRequest();
            selectedRequest.ProcessId = item.ProcessId;
            selectedRequest.RequestId = item.RequestId;

            selectedRequests.add(selectedRequest);
        }

        selectMenuItem.setIcon(R.drawable.ic_baseline_delete_24);
    }

    /**
     * Sends every selected request in one call. On success the list is emptied, counts and the
     * all-tab list are refreshed, page 0 is loaded again and the selection is dropped. The dialog
     * closes at once.
     */
    private void deleteSelectedItems(SweetAlertDialog sDialog){
        ProcessApi.getInstance(activity).deleteNotifications(selectedRequests, new ProgressCallback<StatusInfoItem>(activity) {
            @Override
            public void onSuccess(StatusInfoItem responseObject) {
                activity.runOnUiThread(() -> {
                    removeAllItems();
                });
            }

            @Override
            public void onFinish() {

            }

            private void removeAllItems() {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();

                if(activity != null){
                    activity.loadTabCounts();

                    if(activity.allTabFragment!=null)
                        activity.allTabFragment.reloadAll(true);
                }

                reloadList(true);
                selectMenuItem.setIcon(R.drawable.ic_baseline_delete_outline_24);
                selectedRequests = new ArrayList<ProcessRequest>();
            }
        });

        sDialog.dismissWithAnimation();
    }

    /**
     * The item is passed as JSON together with its ids and its list position, and the activity is
     * stored in EbaApplication under the key "WorkflowManagementActivity", where it can be fetched
     * by that key.
     */
    private void openQuickView(int position){
        ProcessItem item = processItems.get(position);

        Intent intent = new Intent(activity, WorkflowQuickViewActivity.class);
        intent.putExtra("ProcessItem",new Gson().toJson(item));
        intent.putExtra("ProcessID",item.ProcessId);
        intent.putExtra("RequestID",item.RequestId);
        intent.putExtra("WorkflowItemType",2);
        intent.putExtra("IsShowListing",true);
        intent.putExtra("ItemIndex",position);

        EbaApplication.putStoredObject("WorkflowManagementActivity",activity);

        ActivityLauncher launcher = new ActivityLauncher(activity,intent,false,true, AppConstants.STATE_7.intValue());
        launcher.execute();
    }

    /**
     * The dialog can be closed with back or by touching outside it. Its cancel button deletes the
     * item through confirmDelete, and its confirm button opens the detail screen.
     */
    private void showItemActions(int position){
        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(true);

        pDialog.setTitleText(LanguageManager.getInstance().translate("1700091","işlem"));
        pDialog.setContentText(LanguageManager.getInstance().translate("1800684","Lütfen yapmak istediğiniz işlemi seçin"));
        pDialog.setCancelText(LanguageManager.getInstance().translate("1700139","Sil"));
        pDialog.setConfirmText(LanguageManager.getInstance().translate("1100391","Görüntüle"));

        pDialog.showCancelButton(true)
                .setCancelClickListener((sDialog) -> {
                    confirmDelete(position,sDialog);
                })
                .setConfirmClickListener((sDialog) -> {
                    openDetail(position,sDialog);
                })
                .show();
    }

    private void openDetail(int position, SweetAlertDialog sDialog) {
        ProcessItem item = processItems.get(position);

        Intent intent = new Intent(getActivity(), WorkflowDetailActivity.class);
        intent.putExtra("ProcessItem",new Gson().toJson(item));
        intent.putExtra("ProcessID",item.ProcessId);
        intent.putExtra("RequestID",item.RequestId);
        intent.putExtra("SelectedTab",0);

        ActivityLauncher launcher = new ActivityLauncher(getActivity(),intent,false,true, AppConstants.STATE_7.intValue());
        launcher.execute();

        sDialog.dismissWithAnimation();
    }

    /**
     * Returns without any dialog when isUpdateRequired(0) is false. Otherwise it asks for a second
     * confirmation before deleteItem runs.
     */
    private void confirmDelete(int position, SweetAlertDialog sDialog) {
        if(!AppHelper.getInstance(activity).isUpdateRequired(0))
            return;

        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

        pDialog.setTitleText(LanguageManager.getInstance().translate("1701153","uyari"));
        pDialog.setContentText(LanguageManager.getInstance().translate("1700141","silme_istediğinizden_eminmisiniz"));
        pDialog.setCancelText(LanguageManager.getInstance().translate("1701236","iptal"));
        pDialog.setConfirmText(LanguageManager.getInstance().translate("1700195","evet"));

        pDialog.showCancelButton(true)
                .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                .setConfirmClickListener(pd -> { deleteItem(position,pd); })
                .show();
    }

    private void onRefresh(){
        new Handler().postDelayed(() -> {
            refreshList();
        }, 100);
    }

    /**
     * Both arguments are ignored. The next page comes from the page field.
     */
    private void onLoadMore(int i, int i1) {
        new Handler().postDelayed(() -> {
            loadNextPage();
        }, 100);
    }

    /**
     * With withClear true, loaded and page are reset and the rows are cleared first. Either way,
     * page 0 is requested and appendPage replaces the rows.
     */
    public void reloadList(boolean withClear){
        if(withClear)
            resetList();

        fetchNotifications(0,query,null);
    }

    /**
     * Clears the rows through the adapter and makes the next load start from page 0.
     */
    public void resetList(){
        loaded = false;
        page = 0;
        adapter.clearInternal(processItems);
    }

    /**
     * The select icon goes back to outlined and selectedRequests is emptied, because a new page
     * changes which rows exist. selectedRequests is only ever assigned new lists, so the
     * visibility line always runs, and the value it sets from isUpdateRequired(0) overrides the
     * one applyResult set just before.
     */
    public void appendPage(List<ProcessItem> items){
        MenuItem menuSelect = optionsMenu.findItem(R.id.select);
        if(menuSelect!=null)
            menuSelect.setIcon(R.drawable.ic_baseline_delete_outline_24);

        if(selectedRequests!=null){
            selectedRequests.clear();

            if(menuSelect!=null)
                menuSelect.setVisible(AppHelper.getInstance(activity).isUpdateRequired(0));
        }

        // A load-more keeps the already shown items; any other load replaces them
        if(!reloading)
            adapter.clearItems();

        adapter.insert(items);

        // With totalCount 45, load-more stays on at 40 rows and turns off at 45 or more.
        if(processItems.size()>=totalCount){
            recyclerView.disableLoadmore();
        }
        else{
            recyclerView.reenableLoadmore();
        }

        // An empty result shows the empty view and hides the select-all button, since there is
        // nothing left to select.
        if (adapter.getItemCount() == 0){
            recyclerView.showEmptyView();

            if(selectAllButton != null)
                selectAllButton.setVisibility(View.GONE);
        }
        else{
            recyclerView.hideEmptyView();
        }

        // This runs last, so page only advances once a result has been applied. reloading is
        // cleared so the next load replaces the rows unless it is another load-more.
        loaded = true;
        page++;
        reloading = false;
    }

    /**
     * Returns at once when there is no activity. Otherwise it refreshes the tab counts and shows
     * the refresh spinner, which the request's onFinish hides again. The caller's callback gets
     * onSuccess and then onFinish only after appendPage, and only when the request succeeds.
     */
    public void fetchNotifications(Integer page, String query, ProgressCallback<List<ProcessItem>> callback){
        if(activity == null)
            return;

        activity.loadTabCounts();
        recyclerView.setRefreshing(true);

        ProcessApi.getInstance(activity).loadNotifications(page, query, new ProgressCallback<AllProcessItem>(activity) {
            private void applyResult(List<ProcessItem> processInstances,ProgressCallback<List<ProcessItem>> callback){
                // The select item is hidden for an empty page and shown otherwise, when the menu
                // and the item exist.
                if(processInstances.size()==0){
                    if(optionsMenu!=null){
                        if(optionsMenu.findItem(R.id.select)!=null)
                            optionsMenu.findItem(R.id.select).setVisible(false);
                    }
                }
                else{
                    if(optionsMenu!=null){
                        if(optionsMenu.findItem(R.id.select)!=null)
                            optionsMenu.findItem(R.id.select).setVisible(true);
                    }
                }

                appendPage(processInstances);

                if(callback!=null){
                    callback.onSuccess(processInstances);
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(AllProcessItem responseObject) {
                // totalCount is stored before the UI update is posted, so appendPage compares
                // against the new total.
                totalCount = responseObject.Count;
                List<ProcessItem> processInstances = ProcessApi.getInstance(activity).collectProcessesType2(responseObject);

                activity.runOnUiThread(() -> {
                    applyResult(processInstances,callback);
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(() -> { hideRefresh();});
            }

            private void hideRefresh() {
                recyclerView.setRefreshing(false);
            }
        });
    }
}
