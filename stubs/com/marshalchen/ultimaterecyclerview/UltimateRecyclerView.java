// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): a RecyclerView in a SwipeRefreshLayout with pull to refresh, load more and an empty view.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class UltimateRecyclerView extends FrameLayout {
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private UltimateViewAdapter<?> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private int loadMoreLayout;
    private int lastLoadCount = -1;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            swipeRefreshLayout.setRefreshing(false);
            if (adapter.getItemCount() < lastLoadCount) lastLoadCount = -1;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    /**
     * The attributes are passed only to FrameLayout; the real view's own attributes, such as its
     * empty-view and padding attributes, are not read.
     */
    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    /** A child declared inside this view in XML is taken as the empty view. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != swipeRefreshLayout) {
                emptyView = getChildAt(i);
                emptyView.setVisibility(GONE);
            }
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || onLoadMoreListener == null || adapter == null) return;
        final int count = adapter.getItemCount();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager gives a position
        // here; with a staggered grid last stays NO_POSITION and load more never fires, while the
        // real view also handles staggered grids.
        final int last = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
        if (count > 0 && last >= count - 1 && count > lastLoadCount) {
            lastLoadCount = count;
            final OnLoadMoreListener listener = onLoadMoreListener;
            mRecyclerView.post(() -> listener.loadMore(count, last));
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setAdapter(UltimateViewAdapter<?> newAdapter) {
        if (adapter != null) adapter.unregisterAdapterDataObserver(observer);
        adapter = newAdapter;
        lastLoadCount = -1;
        if (adapter != null) {
            adapter.setLoadMore(loadMoreLayout, loadMoreEnabled);
            adapter.registerAdapterDataObserver(observer);
        }
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreView(@LayoutRes int layout) {
        loadMoreLayout = layout;
        if (adapter != null) adapter.setLoadMore(loadMoreLayout, loadMoreEnabled);
    }

    public void reenableLoadmore() {
        loadMoreEnabled = true;
        if (adapter != null) adapter.setLoadMore(loadMoreLayout, true);
    }

    public void disableLoadmore() {
        loadMoreEnabled = false;
        if (adapter != null) adapter.setLoadMore(loadMoreLayout, false);
    }

    public void showEmptyView() {
        if (emptyView != null) emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null) emptyView.setVisibility(GONE);
    }
}
