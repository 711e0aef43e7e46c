/*
 * Runs the main workflow screen: four tabs (all, approves, notifications, messages) in a view
 * pager, a left sliding drawer with the user or delegation header, and an options menu that
 * switches between two list styles. The list style stored in ProcessApi (0 or 1) decides which
 * fragment family TabPagerAdapter creates, and each created fragment is stored in a public field
 * of the activity. refreshTabs works only through those fields. Taking a delegation, returning to
 * one's own account and logging out all change static AuthRepository state, then redraw the
 * header, the drawer and the tabs. A local broadcast receiver sends push settings once push
 * registration completes.
 */
package com.solrabex.eba.ui.workflow.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.MenuBuilder;
import com.solrabex.eba.api.MobileSignManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.PushRegistrar;
import com.solrabex.eba.api.SettingsManager;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.model.MenuEntry;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.receivers.gcm.GcmRegisterService;
import com.solrabex.eba.receivers.gcm.NotificationHelper;
import com.solrabex.eba.restApi.models.DelegationTakenItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.models.TabsCountItem;
import com.solrabex.eba.ui.applications.ApplicationsActivity;
import com.solrabex.eba.ui.delegations.given.DelegationGivenActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.settings.SettingsActivity;
import com.solrabex.eba.ui.workflow.main.messages.AllListTabFragment;
import com.solrabex.eba.ui.workflow.main.messages.ApprovesListTabFragment;
import com.solrabex.eba.ui.workflow.main.messages.NotificationFragment;
import com.solrabex.eba.ui.workflow.main.all.ApprovedFragment;
import com.solrabex.eba.ui.workflow.main.all.ComingMessagesFragment;
import com.solrabex.eba.ui.workflow.main.all.SentMessagesFragment;
import com.solrabex.eba.ui.workflow.main.all.WorkflowAllFragment;
import com.solrabex.eba.ui.workflow.main.all.WorkflowMessageTabsFragment;
import com.solrabex.eba.ui.workflow.main.all.WorkflowNotificationFragment;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import cn.pedant.SweetAlert.SweetAlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * initViews must run inside onCreate before any other method here touches the drawer, the panels
 * or the tabs.
 */
public class WorkflowManagementActivity extends BaseActivity {
  /**
   * This same list instance is handed to DrawerMenuAdapter, and drawer clicks index into it
   * directly. reloadDrawerItems therefore changes it in place rather than replacing it.
   */
  private final List<MenuEntry> drawerItems = new ArrayList<>();
  /**
   * Tab index from 0 to 3. It is set from the "SelectedTab" extra in setupTabs and updated
   * whenever a tab is selected.
   */
  public int selectedTab = 0;
  /**
   * The six fragment fields below stay null until TabPagerAdapter.getItem creates the matching
   * page. After a style switch they can still hold fragments of the other style, which is why
   * refreshTabs touches only the family of the current style.
   */
  public WorkflowAllFragment allTabFragment;
  public ApprovedFragment approvesTabFragment;
  public WorkflowNotificationFragment notificationsTabFragment;
  public AllListTabFragment allListFragment;
  public ApprovesListTabFragment approvesListFragment;
  public NotificationFragment notificationsListFragment;
  public TabPagerAdapter tabPagerAdapter;
  public TabLayout tabLayout;
  private Menu optionsMenu;
  private TextView lastLoginText;
  private RelativeLayout userInfoPanel;
  private RelativeLayout delegationInfoPanel;
  private TextView delegationUserNameText;
  private TextView realUserNameText;
  private TextView positionNameText;
  private ImageButton delegationChangeButton;
  private EbaViewPager contentPager;
  /**
   * Position 3 in both list styles, so this one field serves both branches of refreshTabs.
   */
  private WorkflowMessageTabsFragment workflowPagerFragment;
  private DrawerMenuAdapter drawerAdapter;
  private UltimateRecyclerView drawerMenuList;
  private SlidingMenu slidingMenu;
  /**
   * True for 2000 ms after a first back press. A second press inside that window leaves to the
   * home screen.
   */
  private boolean backPressedOnce = false;
  /**
   * On the "registrationComplete" local broadcast, this receiver sends the three stored
   * notification switches to the server. The success and finish callbacks are left empty, so the
   * result is ignored.
   */
  private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      SettingsManager settings = SettingsManager.getInstance(WorkflowManagementActivity.this);
      // Each boolean is sent as 1 or 0, in this order: approve notifications, general
      // notifications, message notifications.
      PushRegistrar.getInstance(WorkflowManagementActivity.this).updatePushSettings(settings.isApproveNotificationEnabled() ? 1 : 0, settings.isNotificationEnabled() ? 1 : 0, settings.isMessageNotificationEnabled() ? 1 : 0, new ProgressCallback<StatusInfoItem>(WorkflowManagementActivity.this) {
        @Override
        public void onSuccess(StatusInfoItem response) {
        }

        @Override
        public void onFinish() {
        }
      });
    }
  };
  /**
   * Indexed by tab position. Both this array and tabTitles must have at least as many entries as
   * setupTabs adds tabs (four), or the loop there fails with an index error.
   */
  private final int[] tabIcons = {
      R.drawable.workflow_tab_all,
      R.drawable.workflow_tab_approves,
      R.drawable.workflow_tab_notifications,
      R.drawable.workflow_tab_messages
  };
  /**
   * These are field initializers, so the titles are translated once, when the activity instance is
   * constructed, and are not updated while it lives.
   */
  private final String[] tabTitles = {
      LanguageManager.getInstance().translate("1701128", "all"),
      LanguageManager.getInstance().translate("1100389", "approves"),
      LanguageManager.getInstance().translate("1700215", "notifications"),
      LanguageManager.getInstance().translate("1700219", "messages")
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passing 0 for both animations turns off the enter transition for this screen.
    overridePendingTransition(0, 0);
    setContentView(R.layout.workflow_management_activity);
    initViews();
    // checkPlayServices may show an error dialog or finish the activity. Push registration starts
    // only when it returns true.
    if (checkPlayServices()) {
      registerGcm();
    }
    // Gson returns null for a null JSON string, so a launch without the "DelegationTakenItem"
    // extra skips the delegation branch.
    DelegationTakenItem model = new Gson().fromJson(getIntent().getStringExtra("DelegationTakenItem"), DelegationTakenItem.class);
    if(model!=null) {
      // handleDelegationTaken parses the same extra again from the intent rather than reusing
      // model.
      handleDelegationTaken(getIntent());
    }
  }

  /**
   * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Play Services'
   * dialog with request code 9000 and keeps the activity open. Any other error shows a toast and
   * finishes the activity. Both failure paths return false.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(this, resultCode, 9000).show();
      } else {
        Toast.makeText(getApplicationContext(),
            "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
        finish();
      }
      return false;
    }
    return true;
  }

  private void registerGcm() {
    // The receiver is registered before the service starts, so a "registrationComplete" broadcast
    // sent by the service cannot arrive before anyone is listening.
    LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
    Intent intent = new Intent(this, GcmRegisterService.class);
    intent.putExtra("key", "register");
    startService(intent);
  }

  /**
   * Posts to a Handler on the calling thread and checks isMenuShowing only when the task runs. The
   * toggle therefore only ever closes the menu and never reopens it. A delay of 0 still defers the
   * close to a later pass of the message loop.
   */
  private void hideMenuDelayed(int delayMs) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (slidingMenu.isMenuShowing()) {
          slidingMenu.toggle(true);
        }
      }
    }, delayMs);
  }

  /**
   * Expects the intent to carry a "DelegationTakenItem" JSON extra. The silent refresh resets the
   * lists without reloading the current page. The header then switches to the delegation panel,
   * and the drawer is rebuilt because MenuBuilder gets the new actingAsDelegate flag.
   */
  private void handleDelegationTaken(Intent intent) {
    DelegationTakenItem model = new Gson().fromJson(intent.getStringExtra("DelegationTakenItem"), DelegationTakenItem.class);
    refreshTabs(true);
    showDelegation(model.description);
    reloadDrawerItems();
  }

  private void initViews() {
    // setupSlidingMenu must come before reloadDrawerItems, because it creates drawerAdapter and
    // the drawer list. showUserInfo must come before any showDelegation call, because it finds the
    // panels that showDelegation hides and shows.
    clearBadge();
    setupSlidingMenu();
    reloadDrawerItems();
    showUserInfo();
    setupToolbar();
    setupTabs();
  }

  /**
   * Runs from the confirm button of the delegation change dialog. It clears the static cached
   * token and the delegate flag, shows the own-user panel again, rebuilds the drawer without
   * delegate entries, and does a non-silent refresh so the visible tab reloads for the real user.
   */
  private void returnToOwnAccount(SweetAlertDialog dialog) {
    AuthRepository.getInstance(this);
    AuthRepository.cachedToken = null;
    AuthRepository.getInstance(this);
    AuthRepository.actingAsDelegate = false;
    showUserInfo();
    reloadDrawerItems();
    refreshTabs(false);
    dialog.dismissWithAnimation();
  }

  /**
   * Posted 2000 ms after a first back press. It closes the double-press window.
   */
  private void resetBackPressed() {
    backPressedOnce = false;
  }

  private void showDelegationChangeDialog(View view) {
    // The drawer is closed right away, so the warning dialog appears over the main content.
    hideMenuDelayed(0);
    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
        .setContentText(LanguageManager.getInstance().translate("1100383", "kendi_kulaniciniza_donuyorsunuz_eminmisiniz"))
        .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
        .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
        .showCancelButton(true)
        .setCancelClickListener(dialog -> dialog.dismissWithAnimation())
        .setConfirmClickListener(dialog -> returnToOwnAccount(dialog))
        .show();
  }

  private void setupToolbar() {
    // toolbar is a field inherited from BaseActivity. getToolbar must have set up the support
    // action bar, because the next line dereferences getSupportActionBar.
    toolbar = getToolbar();
    getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1700413", "arama"));
    toolbar.setNavigationIcon(R.drawable.slide_menu_button);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The navigation button opens the drawer when it is closed and closes it when it is open.
        slidingMenu.toggle(true);
      }
    });
  }

  /**
   * Resets the app-wide unread counter and removes the launcher icon badge. onResume repeats the
   * same two steps every time the screen comes back.
   */
  private void clearBadge() {
    EbaApplication.unreadCount = 0;
    ShortcutBadger.removeCount(this.getApplicationContext());
  }

  private void reloadDrawerItems() {
    // Clearing and inserting go through the adapter so the RecyclerView is notified of the change.
    // The entries built depend on whether the user is currently acting as a delegate.
    drawerAdapter.clearInternal(drawerItems);
    MenuBuilder menuBuilder = MenuBuilder.getInstance(this);
    AuthRepository.getInstance(this);
    List<MenuEntry> newItems = menuBuilder.buildMenuItems(AuthRepository.actingAsDelegate);
    drawerAdapter.insertInternal(newItems, drawerItems);
  }

  /**
   * SLIDING_CONTENT slides the activity content aside. TOUCHMODE_MARGIN opens the menu only by a
   * swipe from the screen edge. setMenu inflates the drawer layout, which is why
   * ListViewDrawerMenu can be found by findViewById afterwards.
   */
  private void setupSlidingMenu() {
    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMode(SlidingMenu.LEFT);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
    slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    slidingMenu.setMenu(R.layout._view_slide_menu);
    slidingMenu.setFadeEnabled(false);
    drawerMenuList = (UltimateRecyclerView) findViewById(R.id.ListViewDrawerMenu);
    drawerMenuList.setHasFixedSize(false);
    drawerMenuList.setLayoutManager(new LinearLayoutManager(this));
    drawerAdapter = new DrawerMenuAdapter(drawerItems);
    drawerMenuList.setAdapter(drawerAdapter);
    // The sticky header decoration groups adjacent rows by DrawerMenuAdapter.generateHeaderId.
    StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(drawerAdapter);
    drawerMenuList.addItemDecoration(headersDecor);
    // The click listener sits on the inner RecyclerView. The position it reports is used directly
    // as an index into drawerItems.
    drawerMenuList.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(drawerMenuList.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View clickedView, int position) {
        MenuEntry titem = drawerItems.get(position);
        // Dispatches on the menu entry id, and ids with no case do nothing. For 3, 4, 6 and 7 the
        // next screen is launched right away and the drawer closes 500 ms later. For 2 and 9 it
        // closes on the next loop pass.
        switch ((int) titem.id) {
          case 2: {
            hideMenuDelayed(0);
            break;
          }
          case 3: {
            hideMenuDelayed(500);
            Intent intent = new Intent(WorkflowManagementActivity.this, ApplicationsActivity.class);
            new ActivityLauncher(WorkflowManagementActivity.this, intent, false).execute();
            break;
          }
          case 4: {
            hideMenuDelayed(500);
            Intent intent = new Intent(WorkflowManagementActivity.this, HistoryWorkflowManagementActivity.class);
            new ActivityLauncher(WorkflowManagementActivity.this, intent, false).execute();
            break;
          }
          case 7: {
            hideMenuDelayed(500);
            Intent intent = new Intent(WorkflowManagementActivity.this, DelegationGivenActivity.class);
            // This is the only launch that asks for a result. Its REQUEST_CODE_DELEGATION comes
            // back in onActivityResult, which applies the delegation.
            new ActivityLauncher(WorkflowManagementActivity.this, intent, false, true, AppConstants.REQUEST_CODE_DELEGATION).execute();
            break;
          }
          case 6: {
            hideMenuDelayed(500);
            Intent intent = new Intent(WorkflowManagementActivity.this, SettingsActivity.class);
            new ActivityLauncher(WorkflowManagementActivity.this, intent, false).execute();
            break;
          }
          case 9: {
            hideMenuDelayed(0);
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(WorkflowManagementActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                .setContentText(LanguageManager.getInstance().translate("1100384", "oturumu_kapatiyorsunuz_eminmisiniz"))
                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                .showCancelButton(true)
                .setCancelClickListener(dialog -> dialog.dismissWithAnimation())
                .setConfirmClickListener(dialog -> {
                  // A saved mobile signature phone number and its operator are cleared only when a
                  // number is stored. Logout itself always happens.
                  if (!TextUtils.isEmpty(MobileSignManager.getInstance(WorkflowManagementActivity.this).getSavedPhoneNumber())) {
                    MobileSignManager.getInstance(WorkflowManagementActivity.this).clearPhoneNumber();
                    MobileSignManager.getInstance(WorkflowManagementActivity.this).clearMobileOperator();
                  }
                  AuthRepository.getInstance(WorkflowManagementActivity.this).logout();
                  Intent intent = new Intent(WorkflowManagementActivity.this, LoginActivity.class);
                  // NEW_TASK together with CLEAR_TASK drops this activity and its back stack, so
                  // pressing back on the login screen cannot return here.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  new ActivityLauncher(WorkflowManagementActivity.this, intent, false).execute();
                  overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                });
            // The dialog is shown only while the activity is not finishing.
            if (!isFinishing() && !sweetAlertDialog.isShowing()) {
              sweetAlertDialog.show();
            }
            break;
          }
        }
      }

      @Override
      public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
      }
    }));
  }

  /**
   * Adds exactly four tabs. This count must match tabIcons, tabTitles and positions 0 to 3 in
   * TabPagerAdapter.getItem. Inside the loop, the local tabLayout (the inflated tab view) shadows
   * the field, which is why the field is written as this.tabLayout when used as the inflation
   * parent.
   */
  private void setupTabs() {
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.addTab(tabLayout.newTab());
    tabLayout.addTab(tabLayout.newTab());
    tabLayout.addTab(tabLayout.newTab());
    tabLayout.addTab(tabLayout.newTab());
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout._view_workflow_custom_icon_tab, this.tabLayout, false);
      ImageView imgIcon = (ImageView) tabLayout.findViewById(R.id.tab_icon);
      TextView lblTitle = (TextView) tabLayout.findViewById(R.id.mainTab_text);
      imgIcon.setImageResource(tabIcons[i]);
      lblTitle.setText(tabTitles[i]);
      tab.setCustomView(tabLayout);
    }
    contentPager = (EbaViewPager) findViewById(R.id.EbaViewPager);
    // The page count is taken from the tabs just added, so pager pages and tabs line up one to
    // one.
    tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
    contentPager.setAdapter(tabPagerAdapter);
    // A limit of 4 is more than the three neighbours four pages can have. Every page therefore
    // stays instantiated once created, and the fragment fields keep pointing at live pages.
    contentPager.setOffscreenPageLimit(4);
    // Together with the tab listener below, this keeps the two in sync: swiping selects the tab,
    // and tapping a tab jumps the pager there without smooth scrolling.
    contentPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        contentPager.setCurrentItem(tab.getPosition(), false);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
    // Defaults to the first tab. An index at or beyond the tab count is stored in selectedTab but
    // ignored by selectTab.
    int tabIndex = getIntent().getIntExtra("SelectedTab", 0);
    selectedTab = tabIndex;
    selectTab(tabIndex);
  }

  /**
   * Swaps the drawer header to the delegation panel. It shows the delegator's name from the
   * delegation item next to the real user's name. userInfoPanel and delegationInfoPanel must
   * already have been found by showUserInfo.
   */
  private void showDelegation(String name) {
    userInfoPanel.setVisibility(View.GONE);
    delegationInfoPanel.setVisibility(View.VISIBLE);
    delegationUserNameText = (TextView) findViewById(R.id.TxtDelegationUserName);
    realUserNameText = (TextView) findViewById(R.id.TxtRealUserName);
    delegationUserNameText.setText(name);
    realUserNameText.setText(AuthRepository.getInstance(this).getUsername());
    delegationChangeButton = (ImageButton) findViewById(R.id.ButtonDelegationChange);
    delegationChangeButton.setOnClickListener(view -> showDelegationChangeDialog(view));
  }

  /**
   * Looks the panels up again on every call and resets their visibility. If there is no token, the
   * position and last-login texts keep whatever they showed before.
   */
  private void showUserInfo() {
    userInfoPanel = (RelativeLayout) findViewById(R.id.PnlUserInfo);
    userInfoPanel.setVisibility(View.VISIBLE);
    delegationInfoPanel = (RelativeLayout) findViewById(R.id.PnlDelegationUserInfo);
    delegationInfoPanel.setVisibility(View.GONE);
    positionNameText = (TextView) findViewById(R.id.TxtPositionName);
    lastLoginText = (TextView) findViewById(R.id.TxtLastLoginDate);
    if (AuthRepository.getInstance(this).getToken() != null) {
      positionNameText.setText(AuthRepository.getInstance(this).getToken().usernameField);
      lastLoginText.setText(AuthRepository.getInstance(this).getLastLoginDate());
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Titles are translated on every preparation of the menu, not once when it is created.
    MenuItem listItem = menu.findItem(R.id.action_list);
    listItem.setTitle(LanguageManager.getInstance().translate("1800087", "Liste Görünümü"));
    MenuItem groupItem = menu.findItem(R.id.action_group);
    groupItem.setTitle(LanguageManager.getInstance().translate("1800088", "Grup Görünümü"));
    optionsMenu = menu;
    MenuItem targetItem;
    // Checks the item that matches the stored style. Any other stored value leaves both items
    // unchecked.
    switch (ProcessApi.getInstance(this).getMainListStyle()) {
      case 0:
        targetItem = menu.findItem(R.id.action_list);
        targetItem.setChecked(true);
        break;
      case 1:
        targetItem = menu.findItem(R.id.action_group);
        targetItem.setChecked(true);
        break;
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_list: {
        // The new style is saved before the adapters are notified, so getItem reads the new value
        // when it rebuilds the pages.
        ProcessApi.getInstance(this).setMainListStyle(0);
        break;
      }
      case R.id.action_group: {
        ProcessApi.getInstance(this).setMainListStyle(1);
        break;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
    // getItemPosition in TabPagerAdapter returns POSITION_NONE. notifyDataSetChanged therefore
    // makes the main pager drop its pages and call getItem again, which now creates the fragment
    // family of the new style and overwrites the matching fields.
    item.setChecked(true);
    notifyPagerChanged();
    tabPagerAdapter.notifyDataSetChanged();
    return true;
  }

  /**
   * Also notifies the inner pager of the messages tab, if that page and its adapter exist, so its
   * pages follow the style change too.
   */
  private void notifyPagerChanged() {
    if (workflowPagerFragment != null) {
      if (workflowPagerFragment.pagerAdapter != null) {
        workflowPagerFragment.pagerAdapter.notifyDataSetChanged();
      }
    }
  }

  public void selectTabDelayed(int tabIndex) {
    // Only the drawer close is delayed, by 100 ms. The non-silent refresh reloads the page that is
    // selected before selectTab switches, while every other page of the current style is only
    // reset.
    hideMenuDelayed(100);
    refreshTabs(false);
    selectTab(tabIndex);
  }

  public void selectTab(int tabIndex) {
    // Indexes at or beyond the tab count are ignored. Both the tab and the pager are set, so the
    // call works even before the tab listener is attached.
    if (tabIndex < tabLayout.getTabCount()) {
      tabLayout.getTabAt(tabIndex).select();
      contentPager.setCurrentItem(tabIndex, false);
    }
  }

  // List style 0 is the plain list, 1 the grouped list
  private void refreshTabs(boolean silent) {
    // Resets every created fragment of the active style first. Unless silent is set, it then
    // reloads only the page on the selected tab, and for the messages tab only the selected inner
    // tab. For example, with style 1, tab 3 selected and the sent inner tab selected, taskFragment
    // and taskSentFragment are both reset, and then only taskSentFragment.reloadDelayed(false)
    // runs.
    switch (ProcessApi.getInstance(this).getMainListStyle()) {
      case 0:
        if (allTabFragment != null) {
          allTabFragment.clearItems();
        }
        if (approvesTabFragment != null) {
          approvesTabFragment.clearItems();
        }
        if (notificationsTabFragment != null) {
          notificationsTabFragment.resetList();
        }
        if (workflowPagerFragment != null) {
          if (workflowPagerFragment.comingFragment != null) {
            workflowPagerFragment.comingFragment.resetState();
          }
          if (workflowPagerFragment.sentFragment != null) {
            workflowPagerFragment.sentFragment.resetPaging();
          }
        }
        if (!silent) {
          TabPagerAdapter adapter = (TabPagerAdapter) contentPager.getAdapter();
          BaseFragment tabFragment = adapter.getFragment(tabLayout.getSelectedTabPosition());
          if (tabFragment != null) {
            // The class checks find which family member is showing. The reload itself goes through
            // the field that getItem set when it created that page.
            if (WorkflowAllFragment.class.isAssignableFrom(tabFragment.getClass())) {
              allTabFragment.reloadAll(false);
            } else if (ApprovedFragment.class.isAssignableFrom(tabFragment.getClass())) {
              approvesTabFragment.reload(false);
            } else if (WorkflowNotificationFragment.class.isAssignableFrom(tabFragment.getClass())) {
              notificationsTabFragment.reloadList(false);
            } else if (WorkflowMessageTabsFragment.class.isAssignableFrom(tabFragment.getClass())) {
              // The inner adapter and tab layout come from the messages fragment. The inner
              // fragment is looked up by the inner tab's selected position.
              WorkflowMessageTabsFragment.TabPagerAdapter messagesTabAdapter = (WorkflowMessageTabsFragment.TabPagerAdapter) workflowPagerFragment.viewPager.getAdapter();
              BaseFragment secondLevelTabFragment = messagesTabAdapter.getFragment(workflowPagerFragment.tabLayout.getSelectedTabPosition());

              if (secondLevelTabFragment != null) {
                if (ComingMessagesFragment.class.isAssignableFrom(secondLevelTabFragment.getClass())) {
                  workflowPagerFragment.comingFragment.reload(false);
                }

                if (SentMessagesFragment.class.isAssignableFrom(secondLevelTabFragment.getClass())) {
                  workflowPagerFragment.sentFragment.reload(false);
                }
              }

            }
          }
        }
        break;
      case 1:
        if (allListFragment != null) {
          allListFragment.resetList();
        }
        if (approvesListFragment != null) {
          approvesListFragment.resetList();
        }
        if (notificationsListFragment != null) {
          notificationsListFragment.resetList();
        }
        if (workflowPagerFragment != null) {
          if (workflowPagerFragment.taskFragment != null) {
            workflowPagerFragment.taskFragment.resetList();
          }
          if (workflowPagerFragment.taskSentFragment != null) {
            workflowPagerFragment.taskSentFragment.resetList();
          }
        }
        if (!silent) {
          TabPagerAdapter adapter = (TabPagerAdapter) contentPager.getAdapter();
          BaseFragment tabFragment = adapter.getFragment(tabLayout.getSelectedTabPosition());
          if (tabFragment != null) {
            if (AllListTabFragment.class.isAssignableFrom(tabFragment.getClass())) {
              allListFragment.refresh(false);
            } else if (ApprovesListTabFragment.class.isAssignableFrom(tabFragment.getClass())) {
              approvesListFragment.refresh(false);
            } else if (NotificationFragment.class.isAssignableFrom(tabFragment.getClass())) {
              notificationsListFragment.reloadProjects(false);
            } else if (WorkflowMessageTabsFragment.class.isAssignableFrom(tabFragment.getClass())) {
              WorkflowMessageTabsFragment.TabPagerAdapter messagesTabAdapter = (WorkflowMessageTabsFragment.TabPagerAdapter) workflowPagerFragment.viewPager.getAdapter();
              BaseFragment secondLevelTabFragment = messagesTabAdapter.getFragment(workflowPagerFragment.tabLayout.getSelectedTabPosition());

              if (secondLevelTabFragment != null) {
                // The messages package has its own ComingMessagesFragment and
                // SentMessagesFragment, so the grouped style names them in full to avoid the
                // imported classes of the same name from the all package.
                if (com.solrabex.eba.ui.workflow.main.messages.ComingMessagesFragment.class.isAssignableFrom(secondLevelTabFragment.getClass())) {
                  workflowPagerFragment.taskFragment.reloadDelayed(false);
                }

                if (com.solrabex.eba.ui.workflow.main.messages.SentMessagesFragment.class.isAssignableFrom(secondLevelTabFragment.getClass())) {
                  workflowPagerFragment.taskSentFragment.reloadDelayed(false);
                }
              }

            }
          }
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each time the screen returns, posted notifications are removed and the unread counter and
    // launcher badge are reset.
    NotificationHelper.cancelAllNotifications();
    EbaApplication.unreadCount = 0;
    ShortcutBadger.removeCount(this.getApplicationContext());
  }

  public void loadTabCounts() {
    // The result is handled on the UI thread through runOnUiThread. Each tab index maps to one
    // count field: 0 All, 1 Approves, 2 Notifications, 3 Messages. A null count leaves that tab's
    // badge as it was, and zero hides it with INVISIBLE, which keeps its layout space. For
    // example, Approves = 5 shows "5" on tab 1.
    ProcessApi.getInstance(this).loadTabsCount(new ProgressCallback<TabsCountItem>(this) {
      @Override
      public void onSuccess(TabsCountItem taskCounts) {
        runOnUiThread(() -> {
          for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Relies on every tab having the custom view set in setupTabs, which contains
            // PnlCounterContainer.
            View tabView = WorkflowManagementActivity.this.tabLayout.getTabAt(i).getCustomView();
            RelativeLayout pnlCounterContainer = (RelativeLayout) tabView.findViewById(R.id.PnlCounterContainer);
            TextView lblCount = (TextView) pnlCounterContainer.findViewById(R.id.TxtCount);
            switch (i) {
              case 0:
                if (taskCounts.All != null) {
                  if (taskCounts.All == 0) {
                    pnlCounterContainer.setVisibility(View.INVISIBLE);
                  } else {
                    pnlCounterContainer.setVisibility(View.VISIBLE);
                    lblCount.setText(String.valueOf(taskCounts.All));
                  }
                }
                break;
              case 1:
                if (taskCounts.Approves != null) {
                  if (taskCounts.Approves == 0) {
                    pnlCounterContainer.setVisibility(View.INVISIBLE);
                  } else {
                    pnlCounterContainer.setVisibility(View.VISIBLE);
                    lblCount.setText(String.valueOf(taskCounts.Approves));
                  }
                }
                break;
              case 2:
                if (taskCounts.Notifications != null) {
                  if (taskCounts.Notifications == 0) {
                    pnlCounterContainer.setVisibility(View.INVISIBLE);
                  } else {
                    pnlCounterContainer.setVisibility(View.VISIBLE);
                    lblCount.setText(String.valueOf(taskCounts.Notifications));
                  }
                }
                break;
              case 3:
                if (taskCounts.Messages != null) {
                  if (taskCounts.Messages == 0) {
                    pnlCounterContainer.setVisibility(View.INVISIBLE);
                  } else {
                    pnlCounterContainer.setVisibility(View.VISIBLE);
                    lblCount.setText(String.valueOf(taskCounts.Messages));
                  }
                }
                break;
            }
          }

        });
      }

      @Override
      public void onFinish() {

      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A delegation taken in DelegationGivenActivity is applied from the returned data. A refresh
    // request reloads the visible tab. Other request codes and cancelled results are ignored.
    if (requestCode == AppConstants.REQUEST_CODE_DELEGATION && resultCode == Activity.RESULT_OK) {
      handleDelegationTaken(data);
    } else if (requestCode == AppConstants.REQUEST_CODE_REFRESH && resultCode == Activity.RESULT_OK) {
      refreshTabs(false);
    }
  }

  @Override
  public void onBackPressed() {
    // An open drawer is closed first, and that press does not count toward the double-press exit.
    if (slidingMenu.isMenuShowing()) {
      hideMenuDelayed(100);
      return;
    }
    // A press at 0 ms shows the toast. A second press at 1500 ms clears the cached token and
    // delegate flag and opens the home screen, but this activity is not finished. A second press
    // at 2500 ms comes after the reset, so it shows the toast again.
    if (backPressedOnce) {
      AuthRepository.getInstance(WorkflowManagementActivity.this);
      AuthRepository.cachedToken = null;
      AuthRepository.getInstance(WorkflowManagementActivity.this);
      AuthRepository.actingAsDelegate = false;
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } else {
      backPressedOnce = true;
      Toast.makeText(this, LanguageManager.getInstance().translate("1100418", "çıkmak_için_2_defa_geri_tusuna_basiniz"), Toast.LENGTH_SHORT).show();
      new Handler().postDelayed(() -> resetBackPressed(), 2000);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The zoom transition applies whenever this screen is paused, whichever screen takes over.
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
  }

  @Override
  protected void onDestroy() {
    // Unregistered before super.onDestroy, so the receiver cannot outlive the activity it refers
    // to.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    super.onDestroy();
  }

  /**
   * Shows the drawer entries with sticky section headers. It holds the activity's drawerItems list
   * by reference, so reloadDrawerItems and the click handler see the same entries.
   */
  public class DrawerMenuAdapter extends UltimateViewAdapter<DrawerMenuAdapter.ItemViewHolder> {


    private final List<MenuEntry> items;

    public DrawerMenuAdapter(List<MenuEntry> items) {
      this.items = items;
    }

    /**
     * When a custom header view is set, the position is shifted back by one. Positions past the
     * end return null.
     */
    public MenuEntry getItemAt(int position) {
      if (customHeaderView != null) {
        position--;
      }
      if (position < items.size()) {
        return items.get(position);
      }
      return null;
    }

    /**
     * No header or footer holders are supplied, so the adapter shows only item rows.
     */
    @Override
    public ItemViewHolder newFooterHolder(View view) {
      return null;
    }

    @Override
    public ItemViewHolder newHeaderHolder(View view) {
      return null;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
      // Colors are set on every bind, so recycled rows always get the same fixed title and
      // description colors.
      itemViewHolder.item = items.get(i);
      itemViewHolder.titleText.setText(items.get(i).title);
      itemViewHolder.titleText.setTextColor(Color.parseColor("#414151"));
      itemViewHolder.descriptionText.setText(items.get(i).description);
      itemViewHolder.descriptionText.setTextColor(Color.parseColor("#858594"));
      itemViewHolder.iconView.setImageDrawable(items.get(i).icon);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._view_slide_menu_list_item, viewGroup, false);
      // Passing true makes the holder look up its title, description and icon views.
      return new ItemViewHolder(view, true);
    }

    /**
     * Entries with a non-empty section title are grouped by sectionId, and rows that share an id
     * share one sticky header. An empty section title gives -1 instead. For example, two entries
     * with sectionId 1 and title "A" sit under one header.
     */
    @Override
    public long generateHeaderId(int i) {
      getItemAt(i);
      return getItemAt(i).sectionTitle.toLowerCase().length() > 0 ? getItemAt(i).sectionId : -1;
    }

    @Override
    public int getAdapterItemCount() {
      return items.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      View view = viewHolder.itemView;
      TextView lblHeader = (TextView) view.findViewById(R.id.TxtSectionHeader);
      lblHeader.setText(String.valueOf(getItemAt(i).sectionTitle));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._view_slide_menu_list_header_item, viewGroup, false);
      return new RecyclerView.ViewHolder(view) {
      };
    }

    /**
     * The view fields are filled only when useQuickActions is true. Otherwise they stay null, and
     * onBindViewHolder would fail on them.
     */
    public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
      public TextView titleText;
      public TextView descriptionText;
      public ImageView iconView;
      public MenuEntry item;

      public ItemViewHolder(View itemView, boolean useQuickActions) {
        super(itemView);
        if (useQuickActions) {
          titleText = (TextView) itemView.findViewById(R.id.TxtHeader);
          descriptionText = (TextView) itemView.findViewById(R.id.TxtDescription);
          iconView = (ImageView) itemView.findViewById(R.id.ImgIcon);
        }
      }
    }
  }

  /**
   * The page count is fixed at construction. Each getItem call creates a new fragment and stores
   * it in the matching activity field, so those fields always point at the most recently created
   * pages of the current style.
   */
  public class TabPagerAdapter extends FragmentAdapter<BaseFragment> {
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
      super(fragmentManager);
      this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
      return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
      // The list style is read on every call, which lets a rebuild after a style change produce
      // the other family. An unknown style or a position above 3 yields null.
      switch (ProcessApi.getInstance(WorkflowManagementActivity.this).getMainListStyle()) {
        case 0:
          switch (position) {
            case 0:
              allTabFragment = WorkflowAllFragment.newInstance();
              return allTabFragment;
            case 1:
              approvesTabFragment = ApprovedFragment.newInstance();
              return approvesTabFragment;
            case 2:
              notificationsTabFragment = WorkflowNotificationFragment.newInstance();
              return notificationsTabFragment;
            case 3:
              workflowPagerFragment = WorkflowMessageTabsFragment.newInstance();
              return workflowPagerFragment;
          }
          return null;
        case 1:
          switch (position) {
            case 0:
              allListFragment = AllListTabFragment.newInstance();
              return allListFragment;
            case 1:
              approvesListFragment = ApprovesListTabFragment.newInstance();
              return approvesListFragment;
            case 2:
              notificationsListFragment = NotificationFragment.newInstance();
              return notificationsListFragment;
            case 3:
              workflowPagerFragment = WorkflowMessageTabsFragment.newInstance();
              return workflowPagerFragment;
          }
          return null;
        default:
          return null;
      }
    }

    // POSITION_NONE: pages are recreated whenever the list style changes
    @Override
    public int getItemPosition(Object object) {
      return -2;
    }
  }

}
