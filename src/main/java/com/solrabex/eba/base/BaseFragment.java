/*
 * Drives FragmentLifecycleHooks: initData runs in onCreate, initViews in onActivityCreated, and
 * loadData once the fragment is started, resumed and attached. onStart, onResume and
 * setUserVisibleHint each set their own flag and call loadData when the other flags already hold.
 * setUserVisibleHint checks only started and resumed, so any hint change on a running fragment
 * triggers a load. onDestroyView resets all three flags, so a recreated view loads again.
 */
package com.solrabex.eba.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements FragmentLifecycleHooks {

    private Boolean isStarted = false;
    private Boolean isVisibleToUser = false;
    private Boolean isResumed = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isStarted = false;
        isVisibleToUser = false;
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (isStarted && isVisibleToUser && getActivity() != null) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isResumed && isVisibleToUser && getActivity() != null) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isStarted && isResumed && getActivity() != null) {
            loadData();
        }
        onUserVisibilityChanged(isVisibleToUser);
    }

    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }
}
