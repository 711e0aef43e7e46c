// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): adapter base with a load-more footer row and list helpers.
package com.marshalchen.ultimaterecyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    static final int FOOTER = Integer.MIN_VALUE;

    /**
     * The real adapter adds customHeaderView as an extra first row; this stub never reads it, so
     * no header row appears and positions are not shifted.
     */
    protected View customHeaderView;
    private int loadMoreLayout;
    private boolean loadMoreEnabled;

    public abstract VH newFooterHolder(View view);

    public abstract VH newHeaderHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract int getAdapterItemCount();

    public abstract long generateHeaderId(int position);

    void setLoadMore(int layout, boolean enabled) {
        boolean before = hasFooter();
        loadMoreLayout = layout;
        loadMoreEnabled = enabled;
        if (before != hasFooter()) notifyDataSetChanged();
    }

    boolean hasFooter() {
        return loadMoreLayout != 0 && loadMoreEnabled && getAdapterItemCount() > 0;
    }

    boolean isFooter(int position) {
        return hasFooter() && position == getAdapterItemCount();
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? FOOTER : 0;
    }

    @Override
    public long getHeaderId(int position) {
        return position < getAdapterItemCount() ? generateHeaderId(position) : -1;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != FOOTER) return onCreateViewHolder(parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayout, parent, false);
        VH holder = newFooterHolder(view);
        return holder != null ? holder : (VH) new UltimateRecyclerviewViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (holder.getItemViewType() != FOOTER) onBindViewHolder(holder, position);
    }

    public <T> void insertInternal(List<T> newData, List<T> target) {
        target.addAll(newData);
        notifyDataSetChanged();
    }

    public <T> void removeInternal(List<T> list, int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public <T> void clearInternal(List<T> list) {
        list.clear();
        notifyDataSetChanged();
    }
}
