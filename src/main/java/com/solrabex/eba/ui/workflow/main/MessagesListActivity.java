/*
 * Shows a paged, swipe-refreshable list of workflow messages of one type for one project,
 * configured from the launching intent's extras. loadMessages starts a request through ProcessApi
 * with a MessageListCallback, and results come back to onMessagesLoaded on the UI thread, which
 * appends them, advances pageNumber and toggles load-more against ProjectCount. Pull-to-refresh
 * and returns from the detail screen clear the adapter and paging before reloading page 0, while
 * load-more asks for the current pageNumber. Tapping a row opens WorkflowDetailActivity, a long
 * press deletes the message after confirmation, and finishWithResult reports through dataChanged
 * whether anything changed.
 */
package com.solrabex.eba.ui.workflow.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MessagesListActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; when true, onResume rebinds all rows so their
     * styling is redrawn.
     */
    public static Boolean needsRefresh = false;

    /**
     * Next page to request: starts at 0, goes up by one after each delivered page and is put back
     * to 0 by resetPaging; load-more passes it straight to loadMessages.
     */
    public Integer pageNumber = 0;
    /**
     * Set once a page has arrived and cleared by resetPaging; initViews schedules the first load
     * only while it is false.
     */
    public boolean loaded = false;

    UltimateRecyclerView recyclerView;
    private MessageAdapter adapter;
    private String projectCaption;
    private String projectName;
    /**
     * Expected total from the ProjectCount extra, used as the stop point for load-more; the
     * default 0 turns load-more off after the first page.
     */
    private int projectCount = 0;
    /**
     * Message type from the WorkflowMessageType extra, sent with every load and delete request.
     */
    private int messageType;

    /**
     * Shared by the toolbar's up arrow and the back button. A result carrying IsChangeData is set
     * only when the inherited dataChanged flag is true, for example after a delete; otherwise any
     * result already set is left as it was.
     */
    protected void finishWithResult() {
        if (this.dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("IsChangeData", this.dataChanged);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Runs on the UI thread for each delivered page, before any caller callback. Example: with
     * ProjectCount 25, a count of 20 re-enables load-more and a count of 25 disables it.
     */
    final void onMessagesLoaded(List<MessageItem> messages) {
        adapter.insert(messages);
        if (adapter.getItemCount() >= projectCount)
            recyclerView.disableLoadmore();
        else
            recyclerView.reenableLoadmore();
        if (adapter.getItemCount() == 0)
            recyclerView.showEmptyView();
        else
            recyclerView.hideEmptyView();
        // Advancing the page only here means a request that never reaches onSuccess leaves
        // pageNumber unchanged, so the next load-more asks for the same page again.
        loaded = true;
        pageNumber++;

    }

    /**
     * Uses projectCaption as the title, so onCreate must call it after initViews has read the
     * extras.
     */
    private void setupToolbar() {
        this.toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.projectCaption);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Turns the refresh indicator on before the request; StopRefreshRunnable turns it off when
     * MessageListCallback.onFinish runs. The optional callback, which may be null, gets onSuccess
     * and onFinish only after a page has been appended, so a caller's onFinish does not run for a
     * request that never succeeds.
     */
    public void loadMessages(int page, String keyword, String projectName, final ProgressCallback<List<MessageItem>> callback) {
        recyclerView.setRefreshing(true);
        ProcessApi.getInstance(this).loadMessages(messageType, page, keyword, projectName, new MessageListCallback(this, this, callback));
    }

    public void initViews(Bundle savedInstanceState) {

        // Expects the launching intent to carry extras; missing keys fall back to an empty string
        // or 0.
        final Bundle intentExtras = getIntent().getExtras();
        projectCaption = intentExtras.getString("ProjectCaption", "");
        projectName = intentExtras.getString("ProjectName", "");
        projectCount = intentExtras.getInt("ProjectCount", 0);
        messageType = intentExtras.getInt("WorkflowMessageType", 0);

        recyclerView = (UltimateRecyclerView) findViewById(R.id.ListViewMessages);
        recyclerView.setHasFixedSize(false);

        recyclerView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300));

        // Taps and long presses are handled for the whole list through the library's touch adapter
        // rather than by per-row listeners.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // The touch position is used directly as an index into items, so row positions
                // must match list indexes. The load-more row lies past the last item.
                if (position >= adapter.items.size())
                    return;
                MessageItem msg = adapter.items.get(position);
                // Opened with a request code so the detail screen's result comes back to
                // onActivityResult, which reloads the list.
                Intent intent = new Intent(MessagesListActivity.this, WorkflowDetailActivity.class);
                intent.putExtra("ProcessID", msg.ProcessId);
                intent.putExtra("RequestID", msg.RequestId);
                intent.putExtra("MessageID", msg.Id);
                intent.putExtra("SelectedTab", 2);
                new ActivityLauncher(MessagesListActivity.this, intent, false, true, AppConstants.WORKFLOW_DETAIL_REQUEST_CODE.intValue()).execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, final int position) {
                if (position >= adapter.items.size())
                    return;
                // The message object is captured now because the list can change before the delete
                // completes.
                final MessageItem msg = adapter.items.get(position);
                new SweetAlertDialog(MessagesListActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                            public void onClick(SweetAlertDialog sDialog) {
                                // Sends the delete and closes the dialog without waiting; the list
                                // only changes once onSuccess arrives.
                                ProcessApi.getInstance(MessagesListActivity.this).deleteMessage(msg.Id, messageType, new ProgressCallback<StatusInfoItem>(MessagesListActivity.this) {
                                    @Override
                                    public void onSuccess(StatusInfoItem data) {
                                        MessagesListActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Looks the message up again instead of reusing the
                                                // long-press position, since pages loaded or rows
                                                // removed meanwhile can shift it; -1 means it is
                                                // already gone and nothing is removed.
                                                int index = adapter.items.indexOf(msg);
                                                if (index >= 0)
                                                    adapter.removeItem(index);
                                                // Removing the last row triggers a full reload from
                                                // page 0, which either brings in more messages or
                                                // shows the empty view.
                                                if (adapter.getItemCount() == 0)
                                                    refreshList(true);
                                                // Makes finishWithResult return RESULT_OK with
                                                // IsChangeData so the previous screen is told
                                                // something changed.
                                                dataChanged = true;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        }));

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 100 ms later on this thread's Handler instead of running
                // inside the refresh callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes the reloaded page 0 replace the list instead of
                        // being appended after the old rows.
                        resetPaging();
                        loadMessages(0, "", projectName, new ProgressCallback<List<MessageItem>>(MessagesListActivity.this) {
                            @Override
                            public void onSuccess(List<MessageItem> messages) {
                            }

                            @Override
                            public void onFinish() {
                                // Scrolls back to the top once the fresh first page is in place;
                                // reached only through AppendMessagesRunnable after a successful
                                // load.
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }, 100);
            }
        });

        // Layout shown as the load-more row after the last message; the size checks in the click
        // handlers keep touches on it from indexing items.
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No callback is needed here because onMessagesLoaded appends the page and
                        // advances pageNumber by itself.
                        loadMessages(pageNumber, "", projectName, null);
                    }
                }, 100);
            }
        });

        // From here on every insert, remove and clear goes through the adapter, which holds this
        // list as items.
        adapter = new MessageAdapter(new ArrayList<MessageItem>());
        recyclerView.setAdapter(adapter);
        // Hidden up front so the empty view does not show before the first page has had a chance
        // to arrive.
        recyclerView.hideEmptyView();
        // In a fresh activity loaded is still false, so the first page is scheduled after the same
        // 100 ms delay used by refresh and load-more.
        if (!this.loaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages(0, "", projectName, null);
                }
            }, 100);
        }
    }

    /**
     * Every shown caller passes true, so page 0 replaces the current contents.
     */
    public void refreshList(boolean reset) {
        if (reset)
            resetPaging();
        loadMessages(0, "", projectName, null);
    }

    /**
     * Must run before a page-0 reload; without it the new page would be inserted after stale rows
     * and pageNumber would keep counting from the old position.
     */
    public void resetPaging() {
        this.loaded = false;
        this.pageNumber = 0;
        adapter.clearItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen reports success and the list is already empty, this screen closes
        // too, returning RESULT_OK.
        if (requestCode == AppConstants.WORKFLOW_DETAIL_REQUEST_CODE.intValue() && resultCode == Activity.RESULT_OK) {
            if (adapter.getItemCount() == 0) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
        // Runs for every returning activity, whatever the request code or result code, so the list
        // is reloaded from page 0 each time.
        refreshList(true);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The layout must be set before initViews looks up the list view, and initViews must read the
     * extras before setupToolbar uses the caption.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_list_activity);
        initViews(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row lets onBindViewHolder reapply read and unread styling after another
        // screen has changed a message.
        if (MessagesListActivity.needsRefresh) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }


    /**
     * Positions are shifted by one when the library's custom header view is present, and the
     * load-more row sits after the last message.
     */
    public class MessageAdapter extends UltimateViewAdapter<MessageAdapter.MessageViewHolder> {

        /**
         * The same list the click handlers in initViews index by touch position.
         */
        public List<MessageItem> items;

        public class MessageViewHolder extends UltimateRecyclerviewViewHolder {

            public TextView projectNameView;
            public TextView dateView;
            public TextView subjectView;
            public TextView contentView;
            public EbaLocalizationTextView subjectLabel;
            public RelativeLayout bigIconLayout;
            public RelativeLayout smallIconLayout;

            /**
             * isItem false would leave every view field null; onCreateViewHolder is the only shown
             * caller and passes true.
             */
            public MessageViewHolder(View itemView, boolean isItem) {
                super(itemView);
                if (isItem) {
                    projectNameView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    dateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    subjectView = (TextView) itemView.findViewById(R.id.TxtSubject);
                    contentView = (TextView) itemView.findViewById(R.id.TxtMessage);

                    bigIconLayout = (RelativeLayout) itemView.findViewById(R.id.PnlBigIcon);
                    smallIconLayout = (RelativeLayout) itemView.findViewById(R.id.PnlSmallIcon);
                    subjectLabel = (EbaLocalizationTextView) itemView.findViewById(R.id.LblSubject);


                }
            }
        }

        public MessageAdapter(List<MessageItem> data) {
            this.items = data;
        }


        /**
         * Mutations go through the base adapter's helpers on the same items list that
         * getAdapterItemCount reads, so the count and the rows stay in step.
         */
        public void clearItems() {
            this.clearInternal(items);
        }

        public void insert(List<MessageItem> items) {
            this.insertInternal(items, this.items);
        }

        public void removeItem(int position) {
            this.removeInternal(this.items, position);
        }

        /**
         * No header or footer holders are supplied.
         */
        @Override
        public MessageViewHolder newFooterHolder(View v) {
            return null;
        }

        @Override
        public MessageViewHolder newHeaderHolder(View v) {
            return null;
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_message_list_fragment_list_item, parent, false);
            return new MessageViewHolder(view, true);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {

            // Only bind positions that map to a message item, skipping the custom header
            if ((position < getItemCount()) && (position < items.size() + (customHeaderView != null ? 1 : 0)) && !(customHeaderView != null && position <= 0)) {
                // Example: with no header and 5 items, positions 0 to 4 bind and position 5, the
                // load-more row, is skipped; with a header, positions 1 to 5 bind and getItem
                // shifts them down by one.
                MessageItem msg = this.getItem(position);
                // The first text field gets a fixed translated label, not data from the message.
                holder.projectNameView.setText(LanguageManager.getInstance().translate("1700217", "ileti"));
                holder.dateView.setText(AppHelper.getInstance(MessagesListActivity.this).normalizeDate(msg.SentDate));
                holder.subjectView.setText(msg.Subject);
                holder.contentView.setText(msg.Content);


                // A null IsRead is styled the same as false.
                {
                    // Read messages get the notification drawables and bold text; every view is
                    // set in both branches because a recycled holder keeps the previous row's
                    // styling.
                    if (Boolean.TRUE.equals(msg.IsRead)) {
                        holder.bigIconLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.workflow_notification_list_item_round_corners));
                        holder.smallIconLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.workflow_notification_list_item_small_icon));
                        holder.projectNameView.setTypeface(null, Typeface.BOLD);
                        holder.dateView.setTypeface(null, Typeface.BOLD);
                        holder.contentView.setTypeface(null, Typeface.BOLD);
                        holder.subjectView.setTypeface(null, Typeface.BOLD);
                        holder.subjectLabel.setTypeface(null, Typeface.BOLD);
                    } else {
                        holder.bigIconLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                        holder.smallIconLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                        holder.projectNameView.setTypeface(null, Typeface.NORMAL);
                        holder.dateView.setTypeface(null, Typeface.NORMAL);
                        holder.contentView.setTypeface(null, Typeface.NORMAL);
                        holder.subjectView.setTypeface(null, Typeface.NORMAL);
                        holder.subjectLabel.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
        }

        /**
         * Every row reports header id 0.
         */
        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        /**
         * Undoes the header offset, then returns null for positions past the end, such as the
         * load-more row; the header position itself would map to -1, so callers must exclude it as
         * onBindViewHolder does.
         */
        public MessageItem getItem(int position) {
            if (customHeaderView != null)
                position--;
            if (position < items.size())
                return items.get(position);
            else
                return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Counts only real messages, without header or load-more rows.
         */
        @Override
        public int getAdapterItemCount() {
            return items.size();
        }
    }
}
