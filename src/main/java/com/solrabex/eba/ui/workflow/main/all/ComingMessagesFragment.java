/*
 * Shows incoming messages as a paged, pull-to-refresh list in which the user can open or delete a
 * message. Every load starts in loadMessages, which asks ProcessApi for a page and hands the reply
 * to MessagesLoadCallback. That callback sets totalCount and reaches appendMessages on the UI
 * thread via AppendMessagesTask and AppendMessagesRunnable; appendMessages then inserts rows,
 * toggles load-more and advances page. The loaded, page and query fields and the messages list are
 * shared by these steps. resetState must run before page 0 is loaded again, or the old rows stay.
 * The parent WorkflowMessageTabsFragment drives searching through applySearch and clearSearch.
 */
package com.solrabex.eba.ui.workflow.main.all;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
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

public class ComingMessagesFragment
        extends BaseFragment {
    /**
     * Package-visible so that StopRefreshRunnable can turn the refresh spinner off.
     */
    UltimateRecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Holds the rows and is the list the adapter is constructed with. The click handlers, the
     * delete lookup and the load-more check all read it by index or size.
     */
    private final List<MessageItem> messages = new ArrayList<>();

    /**
     * Set by loadData and appendMessages and cleared by resetState. While it is false, the next
     * loadData starts an initial load instead of restoring the search text.
     */
    public boolean loaded = false;
    /**
     * Search text sent with every load request; applySearch and clearSearch replace it.
     */
    public String query = "";

    /**
     * Next page to request. appendMessages adds one after each appended reply, and resetState sets
     * it back to 0, so after two appended pages the next load-more asks for page 2.
     */
    private Integer page = 0;
    /**
     * Total message count from the latest reply, written by MessagesLoadCallback. appendMessages
     * stops load-more once the list holds this many rows.
     */
    Integer totalCount = 0;

    public static ComingMessagesFragment newInstance() {
        return new ComingMessagesFragment();
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inform the fragment manager that this fragment has options menus
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_management_tab_message_list_fragment_tab_coming, container, false);

        return view;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void initViews(Bundle savedInstanceState) {
        // getView() is dereferenced here, so this must run after onCreateView has returned the
        // inflated layout.
        recyclerView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowManagementMessagesComing);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A tap opens the detail screen and a long press asks before deleting. Both look up the
        // messages list by the adapter position they receive.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                MessageItem item = messages.get(position);
                Intent i = new Intent(getActivity(), WorkflowDetailActivity.class);
                i.putExtra("ProcessID", item.ProcessId);
                i.putExtra("RequestID", item.RequestId);
                i.putExtra("MessageID", item.Id);
                i.putExtra("SelectedTab", 2);
                new ActivityLauncher(getActivity(), i, false, true, AppConstants.STATE_7).execute();
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
                // Captured now because the list can change while the confirmation dialog is open.
                // The confirm handler works with this reference, not with the position.
                final MessageItem pressedItem = messages.get(position);

                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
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
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The item is the one taken at long press time.
                                MessageItem item = pressedItem;
                                ProcessApi api = ProcessApi.getInstance(getActivity());
                                // Deletes by message id. The empty onFinish below means nothing
                                // extra happens when the request ends.
                                api.deleteMessage(item.Id, 0, new ProgressCallback<StatusInfoItem>(getActivity()) {
                                    @Override
                                    public void onSuccess(StatusInfoItem response) {
                                        // The reply can arrive after the fragment is detached;
                                        // with no activity the list is left untouched.
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.runOnUiThread(() -> {
                                            // The position is looked up again at reply time
                                            // because rows may have shifted or been reloaded since
                                            // the press. A result of -1 means the row is already
                                            // gone, and nothing is removed.
                                            int index = messages.indexOf(item);
                                            if (index >= 0) {
                                                adapter.removeAt(index);
                                            }
                                            // When the last row is removed, state is reset and
                                            // page 0 is requested again, so appendMessages either
                                            // refills the list or shows the empty view.
                                            if (adapter.getItemCount() == 0) {
                                                reload(true);
                                            }
                                            // Tab counts and the activity's all-messages tab are
                                            // refreshed only when the host is a
                                            // WorkflowManagementActivity; other hosts skip this
                                            // step.
                                            if (getActivity() != null && getActivity() instanceof WorkflowManagementActivity) {
                                                ((WorkflowManagementActivity) getActivity()).loadTabCounts();
                                                if (((WorkflowManagementActivity) getActivity()).allTabFragment != null) {
                                                    ((WorkflowManagementActivity) getActivity()).allTabFragment.reloadAll(true);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                // Closes the dialog as soon as the request is sent; the list only
                                // changes later, in onSuccess.
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        }));

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Runs 100 ms later on this thread's looper. resetState sets page to 0 before the
                // field is read, so a refresh always requests the first page with the current
                // query.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetState();
                        loadMessages(page, query, new ProgressCallback<List<MessageItem>>(getActivity()) {
                            @Override
                            public void onSuccess(List<MessageItem> response) {

                            }

                            @Override
                            public void onFinish() {
                                // Reached from AppendMessagesRunnable only after the rows have
                                // been appended, so the scroll lands on the fresh first row.
                                recyclerView.mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }, 100);

            }
        });

        // Footer shown while a further page loads.
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {

            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Requests the page held in the field, which appendMessages advanced after
                        // the previous reply; no caller callback is passed.
                        loadMessages(page, query, null);
                    }
                }, 100);

            }
        });

        // Created after the listeners. The empty view stays hidden until appendMessages decides
        // from the item count.
        adapter = new MessageAdapter(messages);
        recyclerView.setAdapter(adapter);
        recyclerView.hideEmptyView();
    }

    @Override
    public void loadData() {
        // The first call starts the initial load of page 0. Later calls only restore a stored
        // search, and only when this fragment is the parent's selected tab and comingQuery is not
        // empty.
        if (loaded == false) {
            loaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages(0, query, null);
                }
            }, 100);
        } else {
            // getParentFragment() must be a WorkflowMessageTabsFragment or null, or the cast
            // fails; a null parent skips the restore.
            WorkflowMessageTabsFragment tabs = (WorkflowMessageTabsFragment) getParentFragment();
            if (tabs != null) {
                BaseFragment fragment = tabs.pagerAdapter.getFragment(tabs.selectedTab);
                if (fragment instanceof ComingMessagesFragment) {
                    if (!TextUtils.isEmpty(tabs.comingQuery)) {
                        // Posted to the search view's queue so the expand and setQuery run after
                        // the current work. Because submit is false, no search is started.
                        // setQuery still fires onQueryTextChange, which only stores comingQuery
                        // again for this tab.
                        tabs.searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(tabs.searchMenuItem);
                                tabs.searchView.setQuery(tabs.comingQuery, false);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * The page parameter shadows the field, so each caller picks the page. The host must be a
     * WorkflowManagementActivity; with no activity the request is skipped. Each load refreshes the
     * tab counts and turns the spinner on, and MessagesLoadCallback.onFinish turns it off again
     * through StopRefreshRunnable.
     */
    public void loadMessages(int page, String query, ProgressCallback<List<MessageItem>> callback) {
        WorkflowManagementActivity activity = (WorkflowManagementActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.loadTabCounts();
        recyclerView.setRefreshing(true);
        // The reply goes to a new MessagesLoadCallback bound to this fragment. The given callback
        // may be null, and it is called only after a successful append.
        ProcessApi.getInstance(getActivity()).loadMessages(0, page, query, "", new MessagesLoadCallback(this, getActivity(), callback));
    }

    /**
     * Runs on the UI thread after each successful reply. Load-more stays on until the list size
     * reaches totalCount: with totalCount 25, a list of 20 turns it back on and a list of 25 turns
     * it off. If the list is still empty after the insert, the empty view is shown. Every append
     * advances page by one, so the next load-more asks for the following page.
     */
    final void appendMessages(List<MessageItem> loadedMessages) {
        adapter.insert(loadedMessages);
        if (messages.size() >= totalCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }
        if (adapter.getItemCount() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
        loaded = true;
        page++;
    }

    /**
     * Drops the query and reloads from page 0. The parent calls this when the search item
     * collapses.
     */
    public void clearSearch(MenuItem item) {
        query = "";
        resetState();
        loadMessages(0, query, null);
    }

    /**
     * Called on search submit. It replaces the query, clears the rows and reloads from page 0 with
     * the new text.
     */
    public void applySearch(String searchText) {
        query = searchText;
        resetState();
        loadMessages(0, query, null);
    }

    /**
     * Without a reset, the existing rows and page are kept, and the page-0 reply is inserted
     * alongside them.
     */
    public void reload(boolean resetState) {
        if (resetState) {
            resetState();
        }
        loadMessages(0, query, null);
    }

    /**
     * Empties the rows through the adapter and rewinds both paging and the loaded flag. Callers
     * follow it with a page-0 load.
     */
    public void resetState() {
        loaded = false;
        page = 0;
        adapter.clearInternal(messages);
    }

    /**
     * Binds MessageItem rows into the list-item layout. Footer holders use the same holder class
     * but look up no views.
     */
    class MessageAdapter
            extends easyRegularAdapter<MessageItem, MessageAdapter.MessageViewHolder> {

        public MessageAdapter(List<MessageItem> messageItems) {
            super(messageItems);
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

        /**
         * IsRead true gives the item drawables and bold text, and false gives sub-item drawables
         * and normal text. A null IsRead is styled the same as false.
         */
        @Override
        @SuppressLint({"ResourceAsColor"})
        protected void withBindHolder(MessageViewHolder messageViewHolder, MessageItem item, int position) {
            // Every row gets the same translated title; the date, subject and content come from
            // the item.
            messageViewHolder.titleView.setText(LanguageManager.getInstance().translate("1700217", "ileti"));
            messageViewHolder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(item.SentDate));
            messageViewHolder.subjectView.setText(item.Subject);
            messageViewHolder.contentView.setText(item.Content);
            {
                // Both branches set every background and typeface, so a recycled holder keeps
                // nothing from its previous row. The return stops the IsRead true styling from
                // being overwritten by the code below.
                if (Boolean.TRUE.equals(item.IsRead)) {
                    messageViewHolder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_item_round_corners));
                    messageViewHolder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_item_small_icon));
                    messageViewHolder.subjectLabel.setTypeface(null, Typeface.BOLD);
                    messageViewHolder.contentView.setTypeface(null, Typeface.BOLD);
                    messageViewHolder.titleView.setTypeface(null, Typeface.BOLD);
                    messageViewHolder.dateView.setTypeface(null, Typeface.BOLD);
                    messageViewHolder.subjectView.setTypeface(null, Typeface.BOLD);
                    return;
                }
                messageViewHolder.bigIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                // Unlike the IsRead true branch, the small panel gets the same round-corners
                // drawable as the big panel.
                messageViewHolder.smallIconPanel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.workflow_message_list_sub_item_round_corners));
                messageViewHolder.subjectLabel.setTypeface(null, Typeface.NORMAL);
                messageViewHolder.contentView.setTypeface(null, Typeface.NORMAL);
                messageViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
                messageViewHolder.dateView.setTypeface(null, Typeface.NORMAL);
                messageViewHolder.subjectView.setTypeface(null, Typeface.NORMAL);
            }
        }

        public class MessageViewHolder
                extends UltimateRecyclerviewViewHolder {
            public TextView subjectView;
            public TextView dateView;
            public TextView titleView;
            public TextView contentView;
            public RelativeLayout bigIconPanel;
            public RelativeLayout smallIconPanel;
            public EbaLocalizationTextView subjectLabel;

            /**
             * With defaultHolder false, as for footers, every view field stays null, so these
             * fields can only be used on row holders.
             */
            public MessageViewHolder(View itemView, boolean defaultHolder) {
                super(itemView);
                if (defaultHolder == true) {
                    titleView = (TextView) itemView.findViewById(R.id.TxtProjectName);
                    dateView = (TextView) itemView.findViewById(R.id.TxtProjectDate);
                    subjectView = (TextView) itemView.findViewById(R.id.TxtSubject);
                    contentView = (TextView) itemView.findViewById(R.id.TxtMessage);
                    bigIconPanel = (RelativeLayout) itemView.findViewById(R.id.PnlBigIcon);
                    smallIconPanel = (RelativeLayout) itemView.findViewById(R.id.PnlSmallIcon);
                    subjectLabel = (EbaLocalizationTextView) itemView.findViewById(R.id.LblSubject);
                }
            }
        }
    }
}
