// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): adapter over a list, one layout per row.
package com.marshalchen.ultimaterecyclerview.quickAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public abstract class easyRegularAdapter<T, BINDHOLDER extends UltimateRecyclerviewViewHolder> extends UltimateViewAdapter<BINDHOLDER> {
    protected List<T> source;

    public easyRegularAdapter(List<T> list) {
        source = list;
    }

    protected abstract int getNormalLayoutResId();

    protected abstract BINDHOLDER newViewHolder(View view);

    protected abstract void withBindHolder(BINDHOLDER holder, T data, int position);

    @Override
    public BINDHOLDER newFooterHolder(View view) {
        return null;
    }

    @Override
    public BINDHOLDER newHeaderHolder(View view) {
        return null;
    }

    @Override
    public BINDHOLDER onCreateViewHolder(ViewGroup parent) {
        return newViewHolder(LayoutInflater.from(parent.getContext()).inflate(getNormalLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BINDHOLDER holder, int position) {
        withBindHolder(holder, source.get(position), position);
    }

    @Override
    public int getAdapterItemCount() {
        return source.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void insert(List<T> items) {
        insertInternal(items, source);
    }

    public final void removeAt(int position) {
        removeInternal(source, position);
    }

    public void removeAll() {
        clearInternal(source);
    }
}
