/*
 * Hosts the workflow detail screen as a tab strip over a pager. The item, request id and process
 * id arrive as fragment arguments. Properties and history tabs are always built, and a third
 * schema tab is added only when the item's IsShowFlowScheme flag is set. A private pager adapter
 * creates the child fragments through the child fragment manager and hands each the ids it needs.
 * Tab taps drive the pager and pager swipes drive the tab indicator, so the two stay in step.
 */
package com.solrabex.eba.ui.workflow.detail.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class WorkflowDetailTabsFragment extends BaseFragment {
    /**
     * Holds all three titles even when only two tabs exist. Titles are read by tab position, so
     * index i must match pager position i.
     */
    private final List<String> tabTitles = new ArrayList<>();
    private ProcessItem processItem;
    private int requestId;
    private int processId;
    private TabLayout tabLayout;
    private EbaViewPager viewPager;
    /**
     * Set once setupTabs has run, so later loadData calls do not add tabs and titles a second
     * time.
     */
    private boolean tabsInitialized = false;

    /**
     * The item is packed as a Gson JSON string rather than put into the bundle as an object.
     * initData parses it back under the same RequestItem key.
     */
    public static WorkflowDetailTabsFragment newInstance(ProcessItem processItem, int requestId, int processId) {
        WorkflowDetailTabsFragment fragment = new WorkflowDetailTabsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("RequestItem", new Gson().toJson(processItem));
        arguments.putInt("RequestId", requestId);
        arguments.putInt("ProcessId", processId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public WorkflowDetailTabsFragment() {
    }

    /**
     * Builds tabs, tab views and adapter in one pass. tabLayout and viewPager must already be
     * bound by initViews. Titles are added with add(index), which would shift entries if this ran
     * twice.
     */
    private void setupTabs() {
        this.tabLayout.addTab(this.tabLayout.newTab());
        this.tabLayout.addTab(this.tabLayout.newTab());
        tabTitles.add(0, LanguageManager.getInstance().translate("1100028", "Özellikler"));
        tabTitles.add(1, LanguageManager.getInstance().translate("1700082", "Tarihçe"));
        tabTitles.add(2, LanguageManager.getInstance().translate("1100387", "Şema"));
        // Offscreen page limit is 3 with two tabs and is lowered to 2 when the schema tab is
        // added. With two pages a limit of 3 covers the one neighbour, and with three pages a
        // limit of 2 reaches both others from any position, so every page stays alive either way.
        int shouldPreload = 3;
        if (this.processItem != null && this.processItem.IsShowFlowScheme) {
            this.tabLayout.addTab(this.tabLayout.newTab());
            shouldPreload = 2;
        }

        // tabCount is 2 or 3 here, never above the three titles, so tabTitles.get(i) stays in
        // range.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            // Inflated with attachToRoot false because the tab, not the TabLayout itself, becomes
            // its parent through setCustomView.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout._view_workflow_custom_text_tab, this.tabLayout, false);
            ((TextView) relativeLayout.findViewById(R.id.tab_text)).setText(this.tabTitles.get(i));
            if (tab != null) {
                tab.setCustomView(relativeLayout);
            }
        }

        // Tab 0 exists here since at least two tabs were added above.
        this.tabLayout.getTabAt(0).select();
        // The adapter count comes from the real tab count, so position 2 (schema) is reachable
        // only when the third tab was added.
        WorkflowDetailTabsFragment.TabsPagerAdapter tabsPagerAdapter = new WorkflowDetailTabsFragment.TabsPagerAdapter(getChildFragmentManager(), this.tabLayout.getTabCount());
        this.viewPager.setAdapter(tabsPagerAdapter);
        this.viewPager.setOffscreenPageLimit(shouldPreload);
        // Keeps the tab indicator following swipes. The tab listener below handles the opposite
        // direction.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        tabsInitialized = true;
    }

    /****************** Begin Life Cycle ********************/

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults, processItem null and both ids 0, and
        // setupTabs then builds only two tabs.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.processItem = (new Gson()).fromJson(arguments.getString("RequestItem"), ProcessItem.class);
            this.requestId = arguments.getInt("RequestId");
            this.processId = arguments.getInt("ProcessId");
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        this.tabLayout = (TabLayout) this.getView().findViewById(R.id.tabs);
        this.viewPager = (EbaViewPager) this.getView().findViewById(R.id.EbaViewPager);
    }

    @Override
    public void loadData() {
        // loadData may be called repeatedly, so setup is guarded to run once per instance.
        if (!this.tabsInitialized) {
            this.setupTabs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_detail_tab_flow_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same keys and JSON encoding as newInstance.
        savedInstanceState.putString("RequestItem", (new Gson()).toJson(this.processItem));
        savedInstanceState.putInt("RequestId", this.requestId);
        savedInstanceState.putInt("ProcessId", this.processId);
    }

    /****************** End Life Cycle ********************/

    /****************** Tab Adapter ********************/

    private class TabsPagerAdapter extends FragmentAdapter<BaseFragment> {
        /**
         * Fixed at construction, so the pager never asks for more pages than the tabs shown.
         */
        private final int tabCount;

        public TabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.tabCount = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only the ids it uses. Properties needs the item plus both ids, while
            // history and schema need just the process id.
            switch (position) {
                case 0:
                    return WorkflowPropertiesFragment.newInstance(processItem, requestId, processId);
                case 1:
                    return WorkflowHistoryFragment.newInstance(processId);
                case 2:
                    return WorkflowSchemaFragment.newInstance(processId);
                // Not reached while tabCount is at most 3.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return this.tabCount;
        }
    }

}
