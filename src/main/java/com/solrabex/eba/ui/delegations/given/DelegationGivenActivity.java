/*
 * Shows the delegation screen as a tabbed pager. Page 0 holds a DelegationTakenFragment, and page
 * 1 holds a GivenDelegationsFragment only when the user's token enables web delegation. onCreate
 * sets the layout, then the toolbar, then the tabs. setupTabs builds each tab's custom
 * icon-and-title view and hands the final tab count to a TabPagerAdapter. It also links pager and
 * tabs both ways, so swiping moves the tab, and picking a tab moves the pager and retitles the
 * action bar.
 */
package com.solrabex.eba.ui.delegations.given;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.google.android.material.tabs.TabLayout;

public class DelegationGivenActivity extends BaseActivity {

    /**
     * Icons and titles are both picked by tab position, so the tab count must not exceed these two
     * entries.
     */
    private final int[] tabIcons = {
            R.drawable.delegation_tab_taken_icon,
            R.drawable.delegation_tab_given_icon
    };

    /**
     * Field initializers run while the activity is constructed, before onCreate, so
     * LanguageManager has to be usable by then.
     */
    private final String[] tabTitles = {
            LanguageManager.getInstance().translate("1100454","alinan_vekaletler"),
            LanguageManager.getInstance().translate("1100453","verilen_vekaletler")
    };

    private TabLayout tabLayout;

    private GivenDelegationsFragment givenFragment;
    private DelegationTakenFragment takenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delegation_given_activity);
        setupToolbar();
        setupTabs();
    }

    private void setupToolbar() {
        // Stores the toolbar in a field inherited from BaseActivity. The up arrow set below just
        // finishes this activity.
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The starting title matches tab 0, because tab 0 is selected before the tab listener
        // below is attached, so that first selection does not set a title itself.
        getSupportActionBar().setTitle(
                LanguageManager.getInstance().translate("1100454","alinan_vekaletler")
        );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupTabs() {
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        // The first tab always exists, but it stays hidden while it is the only one.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setVisibility(View.GONE);

        // The second tab is only offered when web delegation is enabled
        Boolean canDelegateInWeb = AuthRepository.getInstance(this).getToken().webDelegationField;
        // A null flag counts as disabled. With web delegation on there are two tabs, and the tab
        // bar becomes visible.
        if(canDelegateInWeb != null && canDelegateInWeb) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.setVisibility(View.VISIBLE);
        }

        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with attachToRoot false because setCustomView attaches the view to the tab.
            RelativeLayout customIconView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout._view_workflow_custom_icon_tab, tabLayout, false);
            ImageView customIcon = (ImageView)customIconView.findViewById(R.id.tab_icon);
            TextView tabTitle = (TextView)customIconView.findViewById(R.id.mainTab_text);
            customIcon.setImageResource(tabIcons[i]);
            tabTitle.setText(tabTitles[i]);
            tab.setCustomView(customIconView);
        }
        tabLayout.getTabAt(0).select();
        final EbaViewPager viewPager = (EbaViewPager)findViewById(R.id.EbaViewPager);
        // The pager gets the tab count, so with one tab only the page at position 0 is ever
        // created.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while switching, so neither page's views are torn
        // down on a switch.
        viewPager.setOffscreenPageLimit(2);
        // Swipes update the selected tab; the tab listener below covers the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps to the page without the scroll animation, and the title then
                // follows the chosen position.
                viewPager.setCurrentItem(tab.getPosition(), false);
                switch (tab.getPosition()) {
                    case 0:
                        getSupportActionBar().setTitle(
                                LanguageManager.getInstance().translate("1100454","alinan_vekaletler")
                        );
                        break;
                    case 1:
                        getSupportActionBar().setTitle(
                                LanguageManager.getInstance().translate("1100453","verilen_vekaletler")
                        );
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Creates each page on demand and also keeps the created fragments in the activity's fields.
     */
    private class TabPagerAdapter extends FragmentAdapter<BaseFragment> {
        private final int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    takenFragment = DelegationTakenFragment.newInstance();
                    return takenFragment;
                case 1:
                    givenFragment = GivenDelegationsFragment.newInstance();
                    return givenFragment;
            }
            return null;
        }
    }
}
