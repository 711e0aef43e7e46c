/*
 * Hosts two message tabs, incoming and sent, in a view pager. ProcessApi's main list style picks
 * their fragments: style 0 uses this package's fragments, style 1 those of the messages package.
 * One action-bar SearchView serves both tabs. Its listeners route text to the fragment at
 * selectedTab and keep it in a per-kind query field, which loadData and
 * ComingMessagesFragment.loadData later put back into the view. loadData must run once before any
 * search, since it builds the tabs and the pagerAdapter that the listeners read.
 */
package com.solrabex.eba.ui.workflow.main.all;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrabex.eba.R;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.helpers.AppHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WorkflowMessageTabsFragment extends BaseFragment {

    /**
     * Created in onCreateOptionsMenu rather than inflated, so it is null until the menu is built.
     */
    public SearchView searchView;
    public MenuItem searchMenuItem;

    public TabLayout tabLayout;
    public EbaViewPager viewPager;
    /**
     * Built by setupTabs; the search listeners find the visible fragment through it.
     */
    public TabPagerAdapter pagerAdapter;
    /**
     * Titles indexed by tab position, filled once by setupTabs.
     */
    private final List<String> tabTitles = new ArrayList<>();

    // Gelen Tab
    public com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment taskFragment;
    // Giden Tab
    public com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment taskSentFragment;

    /**
     * Latest style 0 instances created by TabPagerAdapter.getItem; the style 1 pair above is
     * filled the same way.
     */
    public ComingMessagesFragment comingFragment;
    public SentMessagesFragment sentFragment;

    /**
     * Last search text for each fragment kind, kept while the user switches tabs so loadData can
     * restore it. Collapsing the search item clears the one for the visible tab.
     */
    public String comingQuery = "";
    public String taskQuery = "";
    public String sentQuery = "";
    public String taskSentQuery = "";
    /**
     * Position of the visible tab. Only the tab-selected listener updates it, and it starts at 0
     * to match the first tab that setupTabs selects.
     */
    public Integer selectedTab = 0;

    /**
     * Guards setupTabs, so repeated loadData calls do not add tabs or titles a second time.
     */
    private boolean tabsReady = false;

    public static WorkflowMessageTabsFragment newInstance() {
        return new WorkflowMessageTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inform the fragment manager that this fragment has options menus
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this menu's items, even if the menu already held entries.
        menu.clear();
        inflater.inflate(R.menu.menu_workflow_management_tab_message, menu);
        // search menu item
        searchMenuItem = menu.findItem(R.id.action_search);
        // Uses the support action bar's themed context, which requires an AppCompatActivity host
        // with an action bar.
        searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
        MenuItemCompat.setShowAsAction(searchMenuItem, 9);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the stored query for the visible tab's kind and asks that
                // fragment to drop its search, each kind through its own method.
                BaseFragment fragment = pagerAdapter.getFragment(selectedTab);
                if (fragment instanceof com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment) {
                    comingQuery = "";
                    ((com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment) fragment).clearSearch(item);
                } else if (fragment instanceof com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment) {
                    sentQuery = "";
                    ((com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment) fragment).onClearSearchClicked(item);
                } else if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) {
                    taskQuery = "";
                    ((com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) fragment).showAllItems(item);
                } else if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) {
                    taskSentQuery = "";
                    ((com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) fragment).showAllItems(item);
                }
                return true;  // Return true to collapse action view
            }
        });

        // update search text
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Keep track of current query
                AppHelper.getInstance(getActivity()).hideKeyboard();
                // Submitting is the only path that calls applySearch on this package's fragments;
                // plain typing only stores their query.
                applySearchQuery(newText, true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Keep track of current query
                applySearchQuery(newText, false);
                return true;
            }

        });

    }

    /**
     * Stores the query for the selected tab and passes it to that tab's fragment.
     */
    private void applySearchQuery(String newText, boolean isSubmitted) {
        // Empty text is ignored by style 0 tabs; style 1 tabs clear their stored query and show
        // all items again.
        if (!TextUtils.isEmpty(newText) == true) {
            // Example on this package's incoming tab: typing abc stores a, then ab, then abc in
            // comingQuery without loading, and pressing search calls applySearch with abc.
            // Deleting back to empty leaves comingQuery at a until the search item collapses.
            BaseFragment fragment = this.pagerAdapter.getFragment(this.selectedTab);

            if (fragment instanceof com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment) {
                comingQuery = newText;
                if (isSubmitted == true) {
                    com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment appMessages =
                            (com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment) fragment;
                    appMessages.applySearch(newText);
                }
            }
            else if (fragment instanceof com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment) {
                sentQuery = newText;
                if (isSubmitted == true) {
                    com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment appSentMessages =
                            (com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment) fragment;
                    appSentMessages.applySearch(newText);
                }
            }
            else if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) {
                // Style 1 fragments filter on every change, whether or not the text was submitted.
                taskQuery = newText;
                com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment taskComing =
                        (com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) fragment;
                taskComing.filterProjects(newText);
            }
            else if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) {
                taskSentQuery = newText;
                com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment taskSent =
                        (com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) fragment;
                taskSent.filterProjects(newText);
            }
        }
        else {
            BaseFragment fragment = this.pagerAdapter.getFragment(this.selectedTab);

            if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) {
                taskQuery = "";
                ((com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment) fragment).showAllItems(searchMenuItem);
            }
            else if (fragment instanceof com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) {
                taskSentQuery = "";
                ((com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment) fragment).showAllItems(searchMenuItem);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_management_tab_message_list_fragment, container, false);

        return view;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void initViews(Bundle savedInstanceState) {
        // Only looks up the views; setupTabs, run from loadData, builds the tabs and the pager
        // adapter later.
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (EbaViewPager) getView().findViewById(R.id.EbaViewPager);
    }

    private void setupTabs() {
        // Looked up again so that setupTabs does not depend on initViews for tabLayout; viewPager
        // still comes from initViews.
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // Titles go to the same indices as the two tabs added above, and the loop below relies on
        // that.
        tabTitles.add(0, LanguageManager.getInstance().translate("1701119", "Gelenler"));
        tabTitles.add(1, LanguageManager.getInstance().translate("1701120", "Gönderilenler"));
        for (int j = 0; j < tabLayout.getTabCount(); j++) {
            TabLayout.Tab tab = tabLayout.getTabAt(j);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout._view_workflow_custom_text_tab, tabLayout, false);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_text);
            tabTextView.setText(tabTitles.get(j));
            tab.setCustomView(relativeLayout);
        }
        // Selected before the tab listener is attached, so this does not fire onTabSelected and
        // selectedTab keeps its value.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        firstTab.select();

        // Setup viewpager
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps the hidden page alive, so neither page's rows or
        // state are discarded when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // A swipe selects the matching tab, which runs the listener below and updates selectedTab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // Jumps to the page without smooth scrolling.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabsReady = true;
    }

    @Override
    public void loadData() {

        // Tabs are built on the first call only; later calls go straight to restoring the query.
        if (tabsReady == false) {
            setupTabs();
        }

        // Restores the stored query of the visible tab into the search view
        int messageModel = ProcessApi.getInstance(getActivity()).getMainListStyle();
        // The style and selectedTab pick which stored query to restore; for example, style 0 with
        // tab 0 uses comingQuery. An empty query returns without touching the view, and any other
        // style value does nothing.
        switch (messageModel) {
            case 0:
                switch (selectedTab) {
                    case 0: {
                        if (!TextUtils.isEmpty(comingQuery) == false) {
                            return;
                        }
                        // Posted so the expand and the text change run from the search view's
                        // queue after this call. setQuery with submit false still triggers
                        // onQueryTextChange, which stores the same text again.
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(searchMenuItem);
                                searchView.setQuery(comingQuery, false);
                            }
                        });
                        break;
                    }
                    case 1: {
                        if (!TextUtils.isEmpty(sentQuery) == false) {
                            return;
                        }
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(searchMenuItem);
                                searchView.setQuery(sentQuery, false);
                            }
                        });
                        break;
                    }
                }
                break;
            case 1:
                switch (selectedTab) {
                    case 0: {
                        if (!TextUtils.isEmpty(taskQuery) == false) {
                            return;
                        }
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(searchMenuItem);
                                searchView.setQuery(taskQuery, false);
                            }
                        });
                        break;
                    }
                    case 1: {
                        if (!TextUtils.isEmpty(taskSentQuery) == false) {
                            return;
                        }
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                MenuItemCompat.expandActionView(searchMenuItem);
                                searchView.setQuery(taskSentQuery, false);
                            }
                        });
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * ViewPager için gerekli adapter / fragment listesi
     */
    public class TabPagerAdapter
            extends FragmentAdapter<BaseFragment> {

        /**
         * Fixed at construction from the tab count, which setupTabs sets to 2.
         */
        private final int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as no longer present, so after a data-set change the pager asks
            // getItem for new fragments instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The style is read each time a page is created, so the style at that moment decides
            // the fragment class, and the matching outer field is replaced with the new instance.
            // Any other style, or a position beyond 1, returns null.
            int messageModel = ProcessApi.getInstance(getActivity()).getMainListStyle();
            switch (messageModel) {
                case 0:
                    switch (position) {
                        case 0:
                            comingFragment = ComingMessagesFragment.newInstance();
                            return comingFragment;
                        case 1:
                            sentFragment = SentMessagesFragment.newInstance();
                            return sentFragment;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (position) {
                        case 0:
                            taskFragment = com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment.newInstance();
                            return taskFragment;
                        case 1:
                            taskSentFragment = com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment.newInstance();
                            return taskSentFragment;
                        default:
                            break;
                    }
                    break;
            }
            return null;
        }
    }
}
