// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): adapter whose row types are enum values, each drawn by a DataBinder.
package com.marshalchen.ultimaterecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class UltimateDifferentViewTypeAdapter<E extends Enum<E>> extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    private final Map<E, DataBinder> binders = new HashMap<>();

    public abstract E getEnumFromPosition(int position);

    public abstract E getEnumFromOrdinal(int ordinal);

    public void putBinder(E e, DataBinder binder) {
        binders.put(e, binder);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? FOOTER : getEnumFromPosition(position).ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER) return super.onCreateViewHolder(parent, viewType);
        return binders.get(getEnumFromOrdinal(viewType)).newViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        binders.get(getEnumFromOrdinal(holder.getItemViewType())).bindViewHolder((UltimateRecyclerviewViewHolder) holder, position);
    }
}
