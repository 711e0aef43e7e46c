/*
 * Shows a paged, searchable list of sent workflow messages with pull-to-refresh, load-more,
 * tap-to-open and long-press delete. Every load goes through loadMessages, whose reply is handled
 * by LoadMessagesCallback; that callback records the server total and hands the page to
 * appendMessages, which adds the items, advances pageIndex and switches load-more on or off. The
 * fields messages, pageIndex, totalCount, loaded and searchText are shared by all of these paths.
 * resetPaging must run before page 0 is loaded again, or the new page is appended after the old
 * rows.
 */
package com.solrabex.eba.ui.workflow.main.all;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects its host activity to be a WorkflowManagementActivity, because loadMessages casts to it.
 * Expects its parent fragment, when there is one, to be a WorkflowMessageTabsFragment, because
 * loadData casts to it.
 */
public class SentMessagesFragment extends BaseFragment{
    /**
     * Holds the list widget with its swipe refresh, load-more footer and empty view. It is set in
     * initViews, and the other methods use it only after that.
     */
    UltimateRecyclerView messageList;

    /**
     * Index of the next page to request. It starts at 0, goes up by one after each page is
     * appended, and goes back to 0 in resetPaging.
     */
    private Integer pageIndex = 0;
    /**
     * Total number of sent messages as reported by the server in the last reply. appendMessages
     * compares it with the number of items held to decide whether more pages remain.
     */
    Integer totalCount = 0;
    /**
     * Backing list handed to the adapter. Clicks and long presses read rows from it by position,
     * so it has to match what the adapter shows.
     */
    private final List<MessageItem> messages = new ArrayList<>();
    private MessageListAdapter adapter;

    /**
     * Tells loadData whether the first load has already been started. resetPaging sets it back to
     * false.
     */
    public boolean loaded = false;
    /**
     * Current search query, sent with every page request, including refresh and load-more.
     */
    public String searchText = "";


    // region appendAndRefreshList
    final void appendMessages(List<MessageItem> messageItems){
        adapter.insert(messageItems);

        if (messages.size() >= totalCount) {
            messageList.disableLoadmore();
        }
        else {
            messageList.reenableLoadmore();
        }

        if (adapter.getItemCount() == 0) {
            messageList.showEmptyView();
        }
        else  {
            messageList.hideEmptyView();
        }

        loaded = true;
        // Advanced only after a successful page, so a failed request leaves the same page to be
        // asked for again.
        pageIndex++;
    }
    // endregion

    // region newInstance
    public static SentMessagesFragment newInstance() {
        return new SentMessagesFragment();
    }
    // endregion

    // region BaseFragment
    @Override
    public void loadData() {
        if (!loaded) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages(0, searchText, null);
                }
            }, 100);

        } else {
            WorkflowMessageTabsFragment tabs = (WorkflowMessageTabsFragment) getParentFragment();
            if (tabs != null) {
                if (tabs.pagerAdapter.getFragment(tabs.selectedTab) instanceof SentMessagesFragment) {
                    if (!TextUtils.isEmpty(tabs.sentQuery)) {
                        tabs.searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(tabs.searchMenuItem);
                                // Passing false fills in the text without submitting it, so no new
                                // search is started here.
                                tabs.searchView.setQuery(tabs.sentQuery, false);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        messageList = getView().findViewById(R.id.ListViewWorkflowManagementMessagesSent);
        messageList.setHasFixedSize(false);

        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.mRecyclerView.addOnItemTouchListener(
                new ItemTouchListenerAdapter(messageList.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, final int position) {
                        MessageItem message = messages.get(position);
                        Intent intent = new Intent(getActivity(), WorkflowDetailActivity.class);
                        intent.putExtra("ProcessID", message.ProcessId);
                        intent.putExtra("RequestID", message.RequestId);
                        intent.putExtra("MessageID", message.Id);
                        intent.putExtra("SelectedTab", 2);
                        ActivityLauncher launcher = new ActivityLauncher(getActivity(), intent, false, true, AppConstants.DETAIL_REQUEST_CODE.intValue());
                        launcher.execute();
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, final int position) {
                        final MessageItem pressedItem = messages.get(position);
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(LanguageManager.getInstance().translate("1701153","uyari"))
                                .setContentText(LanguageManager.getInstance().translate("1700141", "silme_istediğinizden_eminmisiniz"))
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
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The item is the one taken at long press time.
                                        MessageItem message = pressedItem;
                                        //Type=1 > Gönderilen Silebiliyoruz
                                        ProcessApi.getInstance(getActivity()).deleteMessage(message.Id, 1, new ProgressCallback<StatusInfoItem>(getActivity()) {

                                            @Override
                                            public void onFinish() {

                                            }

                                            @Override
                                            public void onSuccess(final StatusInfoItem statusItem) {
                                                Activity activity = getActivity();
                                                if (activity == null) return;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The row is looked up again when the reply arrives,
                                                        // because refreshes or page loads may have moved it
                                                        // in the meantime. If it is no longer in the list,
                                                        // nothing is removed.
                                                        int index = messages.indexOf(message);
                                                        if (index >= 0) adapter.removeAt(index);

                                                        // If that was the last row, the list is cleared and
                                                        // page 0 is loaded again, so the paging state and
                                                        // the empty view get recalculated.
                                                        if (adapter.getItemCount() == 0){
                                                            reload(true);
                                                        }

                                                        // After a delete, the host's tab counts are
                                                        // refreshed and the all-messages tab is reloaded, so
                                                        // they show the lower count.
                                                        if (getActivity() != null) {
                                                            if (getActivity() instanceof WorkflowManagementActivity) {
                                                                ((WorkflowManagementActivity) getActivity()).loadTabCounts();
                                                                if (((WorkflowManagementActivity) getActivity()).allTabFragment != null) {
                                                                    //Silince aşağıdaki methodu çağırır.
                                                                    ((WorkflowManagementActivity) getActivity()).allTabFragment.reloadAll(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });

                                            }
                                        });

                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                })
        );

        messageList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh waits 100 ms, clears the list and paging, and then requests page 0.
                // pageIndex is already 0 here because of resetPaging. The callback scrolls back to
                // the top, but LoadMessagesCallback calls it only when the request succeeds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPaging();
                        loadMessages(pageIndex, searchText, new ProgressCallback<List<MessageItem>>(getActivity()) {
                            @Override
                            public void onFinish() {
                                messageList.mRecyclerView.scrollToPosition(0);
                            }

                            @Override
                            public void onSuccess(List<MessageItem> messageItems) {

                            }
                        });
                    }
                }, 100);
            }
        });

        messageList.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Each load-more request asks for pageIndex, which appendMessages has moved past the last
        // page received.
        messageList.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages(pageIndex, searchText, null);

                    }
                }, 100);
            }
        });
        adapter = new MessageListAdapter(messages);
        messageList.setAdapter(adapter);
        // Starts with the empty view hidden, so nothing reads as empty before the first reply
        // arrives.
        messageList.hideEmptyView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    // endregion

    // region Activity Events
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_management_tab_message_list_fragment_tab_sent, container, false);
    }
    // endregion

    // region loadMessages
    public void loadMessages(int pageIndex, String query, ProgressCallback<List<MessageItem>> callback) {
        WorkflowManagementActivity act = (WorkflowManagementActivity) getActivity();
        if (act == null) return;

        act.loadTabCounts();

        messageList.setRefreshing(true);

        //Type = 1 -> Gönderilen Liste
        ProcessApi.getInstance(getActivity()).loadMessages(1, pageIndex, query, "", new LoadMessagesCallback(getActivity(), callback));
    }
    // endregion

    // region onClearSearchClicked
    public void onClearSearchClicked(MenuItem item) {
        searchText = "";

        resetPaging();
        loadMessages(0, searchText, null);
    }
    // endregion

    // region applySearch
    public void applySearch(String query) {
        searchText = query;

        resetPaging();
        loadMessages(0, searchText, null);
    }
    // endregion

    // region reload
    public void reload(boolean resetList){
        if (resetList) resetPaging();
        loadMessages(0, searchText, null);
    }
    // endregion

    // region resetPaging
    public void resetPaging() {
        loaded = false;
        pageIndex = 0;
        adapter.clearInternal(messages);
    }
    // endregion

    // region LoadMessagesCallback
    class LoadMessagesCallback extends ProgressCallback<AllMessagesItem> {
        private final ProgressCallback<List<MessageItem>> callback;
        LoadMessagesCallback(Context context, ProgressCallback<List<MessageItem>> callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            // The refresh spinner turned on in loadMessages is turned off here. This happens on
            // the UI thread, whatever the outcome of the request, while the fragment is attached.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageList.setRefreshing(false);
                }
            });
        }

        @Override
        public void onSuccess(AllMessagesItem messages) {
            totalCount = messages.Count;
            Activity activity = getActivity();
            if (activity == null) return;
            final List<MessageItem> messageItems = ProcessApi.getInstance(getActivity()).extractMessages(messages);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendMessages(messageItems);

                            if (callback != null) {
                                callback.onSuccess(messageItems);
                                callback.onFinish();
                            }
                        }
                    });
                }
            });
        }
    }
    // endregion

    // region MessageListAdapter
    class MessageListAdapter extends easyRegularAdapter<MessageItem, MessageListAdapter.MessageViewHolder> {

        public MessageListAdapter(List<MessageItem> list) {
            super(list);
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.workflow_management_tab_message_list_fragment_list_item;
        }

        @Override
        protected MessageViewHolder newViewHolder(View view) {
            return new MessageViewHolder(view, true);
        }

        @Override
        public MessageViewHolder newFooterHolder(View view) {
            return new MessageViewHolder(view, false);
        }

        @Override
        protected void withBindHolder(MessageViewHolder holder, MessageItem data, int position) {
            holder.projectName.setText(LanguageManager.getInstance().translate("1700217", "ileti"));
            holder.projectDate.setText(AppHelper.getInstance(getActivity()).normalizeDate(data.SentDate));
            holder.subject.setText(data.Subject);
            holder.message.setText(data.Content);
            // A null IsRead is styled the same as false.
            {
                // Read messages are shown with bold text and the item icon backgrounds. Unread
                // messages are shown with normal text and the sub-item background on both panels.
                // Every style is set in both branches, so a recycled holder never keeps the style
                // of the row it showed before.
                if (Boolean.TRUE.equals(data.IsRead)) {
                    holder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_item_round_corners));
                    holder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_item_small_icon));
                    holder.subjectLabel.setTypeface(null, Typeface.BOLD);
                    holder.message.setTypeface(null, Typeface.BOLD);
                    holder.projectName.setTypeface(null, Typeface.BOLD);
                    holder.projectDate.setTypeface(null, Typeface.BOLD);
                    holder.subject.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                    holder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                    holder.subjectLabel.setTypeface(null, Typeface.NORMAL);
                    holder.message.setTypeface(null, Typeface.NORMAL);
                    holder.projectName.setTypeface(null, Typeface.NORMAL);
                    holder.projectDate.setTypeface(null, Typeface.NORMAL);
                    holder.subject.setTypeface(null, Typeface.NORMAL);
                }
            }
        }

        /**
         * Looks up its views once when it is created.
         */
        public class MessageViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView subject;

            public RelativeLayout bigIconPanel;
            public RelativeLayout smallIconPanel;
            public TextView projectName;
            public TextView projectDate;

            public TextView message;
            public EbaLocalizationTextView subjectLabel;

            /**
             * When isNormal is false, which is the footer case, every view field stays null. Only
             * normal holders should reach withBindHolder.
             */
            public MessageViewHolder(View itemView, boolean isNormal) {
                super(itemView);
                if (isNormal) {
                    projectName = (TextView)itemView.findViewById(R.id.TxtProjectName);
                    projectDate = (TextView)itemView.findViewById(R.id.TxtProjectDate);

                    subject = (TextView)itemView.findViewById(R.id.TxtSubject);
                    message = (TextView)itemView.findViewById(R.id.TxtMessage);
                    bigIconPanel = (RelativeLayout)itemView.findViewById(R.id.PnlBigIcon);
                    smallIconPanel = (RelativeLayout)itemView.findViewById(R.id.PnlSmallIcon);
                    subjectLabel = itemView.findViewById(R.id.LblSubject);
                }
            }
        }
    }
    // endregion
}
