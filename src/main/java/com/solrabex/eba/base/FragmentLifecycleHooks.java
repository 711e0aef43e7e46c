/*
 * Callbacks that BaseFragment invokes to set up data and views and to load data.
 */
package com.solrabex.eba.base;

import android.os.Bundle;

public interface FragmentLifecycleHooks {
    void initViews(Bundle savedInstanceState);
    void initData(Bundle savedInstanceState);
    void loadData();
}
