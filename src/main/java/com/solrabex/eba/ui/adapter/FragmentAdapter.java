/*
 * Tracks the fragments the pager currently holds, keyed by position: instantiateItem records each
 * one and destroyItem removes it. As a result, getFragment returns null for a page that is not
 * instantiated.
 */
package com.solrabex.eba.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class FragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    public SparseArray<T> fragments;

    public FragmentAdapter(FragmentManager fm) {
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
        // Unchecked cast: the subclass's getItem must return a T, or a ClassCastException surfaces
        // where the result is used as T.
        final T fragment = (T) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
