package com.solrabex.eba.ui.workflow.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.ui.workflow.action.WorkflowActionDialog;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMessagesCountItem;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.EventItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.document.DocumentTabFragment;
import com.solrabex.eba.ui.workflow.detail.messages.list.MessageListFragment;
import com.solrabex.eba.ui.workflow.detail.tabs.WorkflowDetailTabsFragment;
import com.solrabex.eba.ui.workflow.main.MessagesListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Shows one process request in three tabs (document, flow, messages). The process item comes from
 * the intent as JSON, or is fetched by process and request id when absent.
 */
public class WorkflowDetailActivity extends BaseActivity
{
    private WorkflowDetailTabsFragment flowFragment;
    private MessageListFragment messagesFragment;
    /**
     * Starts as a non-null instance so the formReady checks in the menu and back handling work
     * before the pager creates its own document fragment.
     */
    public DocumentTabFragment documentFragment = new DocumentTabFragment();
    private ProcessItem processItem2;
    private EbaViewPager viewPager;
    private TabLayout tabLayout;
    private int selectedTab;
    private int processId;
    private int requestId;
    private int messageId;
    /**
     * Indexes 0, 1 and 2 must match tabTitles and the positions in
     * WorkflowDetailPagerAdapter.getItem.
     */
    private final int[] tabIcons = {
            R.drawable.workflow_detail_tab_document,
            R.drawable.workflow_detail_tab_flow,
            R.drawable.workflow_detail_tab_message
    };
    private final String[] tabTitles = {
            LanguageManager.getInstance().translate("1700078", "document"),
            LanguageManager.getInstance().translate("1700082", "flow"),
            LanguageManager.getInstance().translate("1700217", "message")
    };
    private Menu menu;
    /**
     * Stays false until the pager has an adapter, so tab selections made during setup do not move
     * the pager.
     */
    private boolean tabsReady = false;
    private int currentTab = 0;

    private void loadProcess() {
        AppHelper appHelper = AppHelper.getInstance(this);
        appHelper.showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(this).getProcessEvent(processId, requestId, new ProgressCallback<AllProcessItem>(this) {
            @Override
            public void onFinish() {
                AppHelper.getInstance(WorkflowDetailActivity.this).dismissProgress();
            }

            @Override
            public void onSuccess(final AllProcessItem response) {
                // Only the first process of the response is used.
                processItem2 = response.Processes.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs a second time so the title changes from the "detay" fallback to the
                        // project caption.
                        setupToolbar();
                        setupViewPager();
                    }
                });
            }
        });
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (processItem2 != null) {
            getSupportActionBar().setTitle(processItem2.ProjectCaption);
        } else {
            getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701155", "detay"));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the list screen to reload and passes back whether data changed here.
                MessagesListActivity.needsRefresh = true;
                Intent i = new Intent();
                i.putExtra("IsChangeData", dataChanged);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    private void loadMessageStatus() {
        ProcessApi2.getInstance(this).isMessageSeen(messageId, new ProgressCallback<StatusInfoItem>(this) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(StatusInfoItem response) {
            }
        });
    }

    private void loadRequestStatus() {
        ProcessApi2.getInstance(this).isRequestSeen(processId, requestId, new ProgressCallback<StatusInfoItem>(this) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(StatusInfoItem response) {
            }
        });
    }

    private void loadMessageCount() {
        AppHelper appHelper = AppHelper.getInstance(this);
        appHelper.showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(this).getMessagesCount(processId, new ProgressCallback<AllMessagesCountItem>(this) {
            @Override
            public void onFinish() {
                AppHelper.getInstance(WorkflowDetailActivity.this).dismissProgress();
            }

            @Override
            public void handleResponse(Integer responseHeader, String errorMessage, boolean response, DoneCallback doneCallback) {
                // Always passes false as the response flag, whatever flag it receives.
                super.handleResponse(responseHeader, errorMessage, false, doneCallback);
            }

            @Override
            public void onSuccess(final AllMessagesCountItem response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tab 2 is the messages tab, so setupTabs must have created the tabs
                        // before this runs.
                        View view = tabLayout.getTabAt(2).getCustomView();
                        RelativeLayout pnlCounterContainer = view.findViewById(R.id.PnlCounterContainer);
                        TextView TxtCount = pnlCounterContainer.findViewById(R.id.TxtCount);
                        if (response.Count == 0) {
                            // INVISIBLE rather than GONE, so the counter keeps its space in the
                            // tab.
                            pnlCounterContainer.setVisibility(View.INVISIBLE);
                        } else {
                            pnlCounterContainer.setVisibility(View.VISIBLE);
                            TxtCount.setText(String.valueOf(response.Count));
                        }
                    }
                });
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.EbaViewPager);
        // The page count comes from the tab count, so pages and tabs stay one to one.
        WorkflowDetailPagerAdapter adapter = new WorkflowDetailPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages alive, so the fragment fields set in getItem stay
        // valid.
        viewPager.setOffscreenPageLimit(3);

        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // select() fires onTabSelected while tabsReady is still false, so the pager is moved here
        // directly.
        if (selectedTab != 0) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(selectedTab);
            tabAt.select();
            viewPager.setCurrentItem(selectedTab, false);
        }

        // Set last, so the tab listener only drives the pager once it has an adapter.
        tabsReady = true;
    }

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab t = tabLayout.getTabAt(i);
            View v = LayoutInflater.from(this).inflate(R.layout._view_workflow_custom_icon_tab, tabLayout, false);

            ImageView tabIcon = v.findViewById(R.id.tab_icon);
            TextView tabText = v.findViewById(R.id.mainTab_text);

            tabIcon.setImageResource(tabIcons[i]);
            tabText.setText(tabTitles[i]);

            t.setCustomView(v);
        }

        // currentTab is updated even before the pager is ready, because onBackPressed reads it.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTab = tab.getPosition();
                if (tabsReady) {
                    viewPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void updateMenuVisibility() {
        if (menu != null) {
            MenuItem action = menu.findItem(R.id.actions);
            // The actions item is shown only when the form has loaded and the process has at least
            // one event.
            boolean isVisible = documentFragment.formReady && processItem2 != null && processItem2.Events != null && processItem2.Events.size() > 0;
            action.setVisible((isVisible));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of -1 is Activity.RESULT_OK.
        if (requestCode == AppConstants.REQUEST_CODE_MESSAGE.intValue() && resultCode == RESULT_OK) {
            messagesFragment.clearMessages();
        } else if (requestCode == AppConstants.REQUEST_CODE_ACTION.intValue() && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            // Any other result, including cancelled message or action results, goes to the
            // document fragment.
            if (documentFragment != null) {
                documentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the document tab with a loaded form, back steps back inside the form instead of
        // leaving the screen.
        if (currentTab == 0) {
            if (documentFragment != null && documentFragment.formReady) {
                documentFragment.slideBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_detail_activity);

        // With no "ProcessItem" extra, Gson returns null and the process is loaded from the server
        // instead.
        processItem2 = new Gson().fromJson(getIntent().getStringExtra("ProcessItem"), ProcessItem.class);
        selectedTab = getIntent().getIntExtra("SelectedTab", 0);
        processId = getIntent().getIntExtra("ProcessID", 0);
        requestId = getIntent().getIntExtra("RequestID", 0);
        messageId = getIntent().getIntExtra("MessageID", 0);

        // The status and count calls only need the ids, so they start before the views are built.
        loadRequestStatus();
        loadMessageStatus();
        loadMessageCount();

        // Must run before setupViewPager, which reads the tab count and the tabs.
        setupTabs();

        if (processItem2 == null) {
            loadProcess();
        } else {
            setupViewPager();
        }

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workflow_detail, menu);
        MenuItem actionItem = menu.findItem(R.id.actions);
        // The click goes to the action view, which may not reach onOptionsItemSelected.
        actionItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFragment dialog = WorkflowActionDialog.newInstance(processItem2);
                        FragmentManager materialFragment = WorkflowDetailActivity.this.getSupportFragmentManager();
                        dialog.setCancelable(true);
                        dialog.show(materialFragment, "ApproveDialogFragment");
                    }
                });
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so that updateMenuVisibility can change the actions item later.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    private class WorkflowDetailPagerAdapter extends FragmentAdapter<BaseFragment> {
        private final int pageCount;

        public WorkflowDetailPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Each case stores its fragment in the activity field, replacing any earlier instance,
            // so the activity talks to the pages the pager actually shows.
            switch (position) {
                case 0:
                    documentFragment = DocumentTabFragment.newInstance(requestId, processId);
                    return documentFragment;

                case 1:
                    flowFragment = WorkflowDetailTabsFragment.newInstance(processItem2, requestId, processId);
                    return flowFragment;
                case 2:
                    messagesFragment = MessageListFragment.newInstance(processItem2, requestId, processId);
                    return messagesFragment;
                // Only positions 0 to 2 exist, because pageCount equals the three tabs.
                default:
                    return null;
            }
        }
    }
}
