package com.solrabex.eba.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import d.i.a.d_2;
import d.i.a.i_2;
import d.i.a.n;

public abstract class FragmentAdapter<T extends d_2> extends n {

    public SparseArray<T> fragments;

    public FragmentAdapter(i_2 fm) {
        super(fm);
        fragments = new SparseArray<>();
    }

    public T getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final T fragment = (T) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
