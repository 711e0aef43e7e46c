/*
 * Lists the delegations the user has given, loads them through DelegationManager and lets each row
 * delete its own delegation. initViews sets up the recycler view with sticky section headers,
 * pull-to-refresh and the add button, then starts the first load. Every reload goes through
 * refresh, which may clear the adapter before loadDelegations fetches again. Replies are applied
 * on the UI thread only if no newer load has started since, as tracked by loadGeneration. A
 * RESULT_OK return from DelegationNewActivity triggers a full reload, as does a successful delete
 * from the row listeners.
 */
package com.solrabex.eba.ui.delegations.given;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.DelegationManager;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDelegationGivenItem;
import com.solrabex.eba.restApi.models.DelegationGivenItem;
import com.solrabex.eba.ui.delegations.add.DelegationNewActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class GivenDelegationsFragment extends BaseFragment {

    private UltimateRecyclerView recyclerView;
    private AddFloatingActionButton addButton;
    private DelegationGivenAdapter adapter;
    /**
     * Counts the loads started so far. Each load keeps its own number, and its callbacks compare
     * that number with this field, so an older reply is ignored once a newer load has begun.
     */
    private int loadGeneration;

    private void loadDelegations() {
        recyclerView.setRefreshing(true);
        // For example, two quick refreshes take generations 1 and 2. If the reply to 1 arrives
        // last, 1 != 2, so its rows are not shown and it does not stop the spinner that load 2
        // still owns.
        final int generation = ++loadGeneration;

        DelegationManager
                .getInstance(getActivity())
                .loadGivenDelegations(new ProgressCallback<AllDelegationGivenItem>(getActivity()) {

                    @Override
                    public void onSuccess(final AllDelegationGivenItem webResult) {
                        // The fragment may have been detached by the time the reply comes; then
                        // getActivity() is null and nothing is done.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        // The list is built before posting, so only the adapter update runs on the
                        // UI thread.
                        final List<DelegationGivenItem> delegationItems = DelegationManager
                                .getInstance(activity)
                                .getGivenDelegationList(webResult);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration)
                                    showItems(delegationItems);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // Stops the refresh indicator once the request ends, again only for the
                        // newest load.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration)
                                    recyclerView.setRefreshing(false);
                            }
                        });
                    }
                });
    }

    private void showItems(List<DelegationGivenItem> delegationItems) {
        // Rows are added to what the adapter already holds, so the list is replaced only when
        // refresh cleared it first.
        adapter.insert(delegationItems);
        // The empty view is shown when the adapter holds nothing after the insert, for example
        // after a reply with zero rows following a cleared refresh.
        if (adapter.getItemCount() == 0)
            recyclerView.showEmptyView();
        else
            recyclerView.hideEmptyView();
    }

    public static GivenDelegationsFragment newInstance() {
        return new GivenDelegationsFragment();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewDelegationGiven);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 300));
        // The adapter wraps this list directly, so clearing and inserting change the rows it
        // shows.
        adapter = new DelegationGivenAdapter(new ArrayList<DelegationGivenItem>());
        recyclerView.setAdapter(adapter);
        // The same adapter supplies header ids and header views to the sticky header decoration,
        // through generateHeaderId and the header holder methods.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
            }
        }));

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reload is posted 100 ms later through a Handler made on this thread, so
                // refresh(true) runs after the swipe callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh(true);
                    }
                }, 100);

            }
        });

        // Starts with the empty view hidden; showItems decides its visibility after each load.
        recyclerView.hideEmptyView();

        addButton = (AddFloatingActionButton) getView().findViewById(R.id.ButtonNewDelegation);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DelegationNewActivity.class);
                // STATE_4 is the request code that onActivityResult checks before reloading.
                startActivityForResult(intent, AppConstants.STATE_4);
            }
        });

        // This call must come after the adapter is created, because refresh(true) clears the
        // adapter first.
        refresh(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * With cleanCache true, the rows are dropped before the request, so the list stays empty until
     * the reply arrives. With false, the fetched rows are added to the current ones.
     */
    public void refresh(boolean cleanCache) {
        if (cleanCache) {
            clearAdapter();
        }

        loadDelegations();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen started here triggers a reload; cancelling
        // leaves the list as it is.
        if (requestCode == AppConstants.STATE_4 && resultCode == Activity.RESULT_OK) {
            refresh(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delegation_tab_given_fragment, container, false);
    }

    public void clearAdapter() {
        adapter.clearItems();
    }

    /**
     * Holds the fetched items in display order and maps adapter positions to them, allowing for an
     * optional custom header view at position 0.
     */
    public class DelegationGivenAdapter extends UltimateViewAdapter<DelegationGivenAdapter.DelegationGivenViewHolder> {

        // Owning fragment, reached by the delete listeners kept in their own files
        final GivenDelegationsFragment fragment = GivenDelegationsFragment.this;

        private final List<DelegationGivenItem> items;

        public DelegationGivenAdapter(List<DelegationGivenItem> delegationGivenItems) {
            items = delegationGivenItems;
        }

        public void clearItems() {
            clearInternal(items);
            notifyDataSetChanged();
        }

        public DelegationGivenItem getItemAt(int position) {
            // With a custom header, position 0 is that header, so position 3 maps to items index
            // 2. A position at or past items.size() after that shift yields null.
            if (customHeaderView != null) position--;
            if (position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public DelegationGivenViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public DelegationGivenViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(final DelegationGivenViewHolder holder, int position) {
            // Binds only positions that map to an item: 1 through items.size() with a header, or 0
            // through items.size() - 1 without one. For 3 items and a header, positions 1, 2 and 3
            // bind and 0 is skipped.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {
                // The item is looked up by the holder's current adapter position, which getItemAt
                // adjusts for the header.
                DelegationGivenItem srcItem = getItemAt(holder.getAdapterPosition());

                holder.delegateToText.setText(String.format(": %s ", srcItem.description));
                holder.startDateText.setText(String.format(": %s ", srcItem.startDate));
                holder.endDateText.setText(String.format(": %s ", srcItem.expireDate));
                holder.flowStartText.setText(String.format(": %s ", srcItem.startaprocessPermission));
                holder.flowApproveText.setText(String.format(": %s ", srcItem.approvePermission));
                holder.statusText.setText(String.format(": %s ", srcItem.active));

                // Both generic fields are cleared first because holders are reused, so a row with
                // neither position nor process shows nothing left over from an earlier row.
                holder.genericLabelText.setText("");
                holder.genericValueText.setText("");
                if (srcItem.position != null) {
                    holder.genericLabelText.setText(LanguageManager.getInstance().translate("1100407","pozisyonlar"));
                    holder.genericValueText.setText(String.format(": %s", srcItem.position));
                }
                // When both are set, the process label and value overwrite the position ones,
                // since this block runs second.
                if (srcItem.process != null) {
                    holder.genericLabelText.setText(LanguageManager.getInstance().translate("1701111","s\u00fcre\u00e7ler"));
                    holder.genericValueText.setText(String.format(": %s", srcItem.process));
                }
                // The listener is replaced on every bind, so a reused row's button always deletes
                // the item that row currently shows.
                holder.addProcessButton.setOnClickListener(new DeleteClickListener(this, srcItem));
            }
        }

        @Override
        public DelegationGivenViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.delegation_tab_given_fragment_list_item, parent, false);
            // Passing isItem as true makes the holder look up all of the row's views.
            DelegationGivenViewHolder vh = new DelegationGivenViewHolder(v, true);
            return vh;
        }

        @Override
        public long generateHeaderId(int i) {
            // A non-empty SectionHeader gives the item's SectionId as its header id, so
            // neighbouring items with the same SectionId share one sticky header. An empty
            // SectionHeader returns -1.
            if (getItemAt(i).SectionHeader.toLowerCase().length() > 0) {
                return getItemAt(i).SectionId;
            } else {
                return -1;
            }
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        public void insert(List<DelegationGivenItem> itemsToAdd) {
            insertInternal(itemsToAdd, items);
            notifyDataSetChanged();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int viewType) {
            TextView header = (TextView) viewHolder.itemView.findViewById(R.id.TxtHeader);
            // The int argument is used as the position of the item whose SectionHeader is shown.
            header.setText(String.valueOf(getItemAt(viewType).SectionHeader));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_select_activity_list_header_item, parent, false);
            RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(v) {
            };
            return vh;
        }

        public class DelegationGivenViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView delegateToText;
            public TextView startDateText;
            public TextView endDateText;
            public TextView flowStartText;
            public TextView flowApproveText;
            public TextView statusText;
            public TextView genericLabelText;
            public TextView genericValueText;
            public Button addProcessButton;

            /**
             * Row views are looked up only when isItem is true; otherwise every view field stays
             * null.
             */
            public DelegationGivenViewHolder(View parent, boolean isItem) {
                super(parent);
                if (isItem) {
                    delegateToText = (TextView) parent.findViewById(R.id.TxtDelegateTo);
                    startDateText = (TextView) parent.findViewById(R.id.TxtStartDate);
                    endDateText = (TextView) parent.findViewById(R.id.TxtEndDate);
                    flowStartText = (TextView) parent.findViewById(R.id.TxtFlowStart);
                    flowApproveText = (TextView) parent.findViewById(R.id.TxtFlowApprove);
                    statusText = (TextView) parent.findViewById(R.id.TxtStatus);
                    genericLabelText = (TextView) parent.findViewById(R.id.LblGenericField);
                    genericValueText = (TextView) parent.findViewById(R.id.TxtGenericField);
                    addProcessButton = (Button) parent.findViewById(R.id.ButtonAddProcess);
                }
            }
        }
    }

}
