/*
 * Hosts a three-tab history screen (approves, notifications, sent items) whose pages come from
 * HistoryPagerAdapter, which builds the list-style or the group-style fragment for each tab
 * depending on the style stored through ProcessApi. The options menu opens a date filter dialog
 * whose date fields launch DatePickerDialog, and onDateSet checks each pick against the other
 * date. The filter button saves both dates through AuthRepository, refreshes the per-tab counters
 * and rebuilds the pages. refreshTabCounts reads the saved filter back as JSON and writes the
 * counts returned by ProcessApi into each tab's custom view, and opening or resuming the screen
 * clears the unread count and the launcher badge.
 */
package com.solrabex.eba.ui.history.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.ui.adapter.FragmentAdapter;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.components.eba.EbaLocalizationButton;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.components.eba.EbaViewPager;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.receivers.gcm.NotificationHelper;
import com.solrabex.eba.restApi.models.HistoryTabCountsItem;
import com.solrabex.eba.ui.history.main.approved.WorkflowNotificationsFragment;
import com.solrabex.eba.ui.history.main.approved2.ApprovedListFragment;
import com.solrabex.eba.ui.history.main.approved2.ApprovedListFragment2;
import com.solrabex.eba.ui.history.main.approved2.NotificationListFragment;
import com.google.android.material.tabs.TabLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so that both date pickers opened from the filter dialog report back
 * to onDateSet, which tells them apart by their fragment tag.
 */
public class HistoryWorkflowManagementActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Kept as a field because the tab listener, selectTab and the pager adapter setup all use it
     * after setupTabs has run.
     */
    private EbaViewPager viewPager;
    /**
     * These point at views inside the filter dialog and are assigned only when the filter menu
     * item is tapped, so onDateSet relies on that dialog having been opened first, as the pickers
     * are launched only from it.
     */
    private TextView startDateText, finishDateText;
    /**
     * Hold dates in unpadded year-month-day form, either picked in onDateSet or loaded from the
     * saved filter; null means that side has not been chosen in the current dialog.
     */
    private String startDate, finishDate;

    // ----------------------> [ X ] Variables <----------------------

    public TabLayout tabLayout;
    /**
     * Public so fragments or other code holding the activity can reach the adapter; it is created
     * in setupTabs.
     */
    public HistoryPagerAdapter pagerAdapter;
    /**
     * Indexed in parallel with tabTitles and the tabs added in setupTabs, so each array needs one
     * entry per tab, three in all.
     */
    private final int[] tabIcons = { R.drawable.workflow_tab_approves, R.drawable.workflow_tab_notifications, R.drawable.workflow_tab_sent_items };
    /**
     * Translated once when the activity instance is constructed, so a language change takes effect
     * only for a newly created activity.
     */
    private final String[] tabTitles = { LanguageManager.getInstance().translate("1100389", "approves"), LanguageManager.getInstance().translate("1700215", "notifications"), LanguageManager.getInstance().translate("1701120", "sentitems") };

    /**
     * Set by the adapter's getItem when list style (0) is active; each rebuild replaces it with
     * the newest instance.
     */
    public ApprovedListFragment listApprovesFragment;
    public NotificationListFragment listNotificationsFragment;
    public ApprovedListFragment2 listSentItemsFragment;

    /**
     * Group-style (1) counterparts of the list fields, assigned by getItem; whichever style is not
     * active keeps its last reference until that style is chosen again.
     */
    public com.solrabex.eba.ui.history.main.approved.ApprovedListFragment groupApprovesFragment;
    public com.solrabex.eba.ui.history.main.approved.NotificationListFragment groupNotificationsFragment;
    public WorkflowNotificationsFragment groupSentItemsFragment;

    /**
     * Tracks the current tab position; set from the SelectedTab intent extra at startup and
     * updated on every tab selection.
     */
    public int selectedTab = 0;

    // ----------------------> [ X ] Methods <----------------------

    private void initialize() {
        // Runs before the views are set up so that the badge is cleared as soon as the screen
        // opens, independent of whether the tab setup succeeds.
        clearBadge();
        setupToolbar();
        // Must come after setContentView, because it looks up the tab layout and pager by id.
        setupTabs();
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        // getSupportActionBar is only non-null here if getToolbar has already installed the
        // toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1700025", "gecmis"));
        // The up arrow simply closes this activity instead of navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clearBadge() {
        // Resets the in-memory unread counter alongside the launcher badge so the two stay in
        // step.
        EbaApplication.unreadCount = 0;
        ShortcutBadger.removeCount(getApplicationContext());
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tabs);

        // Exactly three tabs are added, matching the three entries in tabIcons and tabTitles and
        // the three positions the adapter can build.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The local RelativeLayout named tabLayout shadows the field, which is why the inflate
            // parent is written as this.tabLayout; attachToRoot is false because the TabLayout
            // takes the view through setCustomView.
            RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(HistoryWorkflowManagementActivity.this).inflate(R.layout._view_workflow_custom_icon_tab, this.tabLayout, false);
            ImageView tabIcon = tabLayout.findViewById(R.id.tab_icon);
            TextView tabText = tabLayout.findViewById(R.id.mainTab_text);
            // Each custom view also carries the counter container and count text that
            // refreshTabCounts fills in later.
            tabIcon.setImageResource(tabIcons[i]);
            tabText.setText(tabTitles[i]);
            tab.setCustomView(tabLayout);
        }

        viewPager = findViewById(R.id.EbaViewPager);
        // The adapter is sized from the tab count, so adding a tab without adding a case in
        // getItem would give that page a null fragment.
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is above the three pages, so every page stays alive once created and
        // swiping does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(4);
        // Syncing runs in both directions: this listener moves the tab indicator when the user
        // swipes, and the tab listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // smoothScroll is false so a tab tap jumps straight to the page without animating
                // through the ones in between.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Lets callers open the screen on a given tab; without the extra the first tab (0) is
        // used.
        selectedTab = getIntent().getIntExtra("SelectedTab", 0);
        selectTab(selectedTab);
    }

    public void selectTab(int tabIndex) {
        // Indexes at or beyond the tab count are ignored, so a too-large SelectedTab extra leaves
        // the default tab showing.
        if (tabIndex < tabLayout.getTabCount()) {
            tabLayout.getTabAt(tabIndex).select();
            viewPager.setCurrentItem(tabIndex, false);
        }
    }

    /**
     * Fetches per-tab counts for the saved date range and shows them in the counter bubbles on
     * each tab's custom view.
     */
    public void refreshTabCounts() {
        String startDateVal = null;
        String finishDateVal = null;

        // With no saved filter both values stay null and are passed to the request as such,
        // leaving the range open.
        final String datefilter = AuthRepository.getInstance(this).getDateFilter();

        if (datefilter != null) {
            try {
                // The saved filter is a JSON object with startDate and finishDate keys; if parsing
                // throws partway, any value read before the failure is still passed on.
                JSONObject jObject = new JSONObject(AuthRepository.getInstance(this).getDateFilter());
                startDateVal = jObject.getString("startDate");
                finishDateVal = jObject.getString("finishDate");
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        ProcessApi.getInstance(this).loadHistoryTabCounts(startDateVal, finishDateVal, new ProgressCallback<HistoryTabCountsItem>(this) {
            @Override
            public void onSuccess(final HistoryTabCountsItem response) {
                // The result may arrive off the main thread, so view changes are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            // Relies on each tab having the custom view inflated in setupTabs,
                            // since getCustomView would otherwise have no counter container.
                            RelativeLayout countContainer = (RelativeLayout) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.PnlCounterContainer);
                            TextView textView = countContainer.findViewById(R.id.TxtCount);

                            // Tab positions map to the response in the same order as tabTitles: 0
                            // is Approves, 1 is Notifications, 2 is SentItems.
                            switch (i) {
                                case 0:
                                    // A null count skips the tab with continue, leaving its
                                    // counter as it was; a zero hides the bubble with INVISIBLE,
                                    // which keeps its layout space; any other value is shown as
                                    // text, so 7 displays as the string 7.
                                    if (response.Approves == null) continue;
                                    if (response.Approves == 0) {
                                        countContainer.setVisibility(View.INVISIBLE);
                                    } else {
                                        countContainer.setVisibility(View.VISIBLE);
                                        textView.setText(String.valueOf(response.Approves));
                                    }
                                    break;
                                case 1:
                                    if (response.Notifications == null) continue;
                                    if (response.Notifications == 0) {
                                        countContainer.setVisibility(View.INVISIBLE);
                                    } else {
                                        countContainer.setVisibility(View.VISIBLE);
                                        textView.setText(String.valueOf(response.Notifications));
                                    }
                                    break;
                                case 2:
                                    if (response.SentItems == null) continue;
                                    if (response.SentItems == 0) {
                                        countContainer.setVisibility(View.INVISIBLE);
                                    } else {
                                        countContainer.setVisibility(View.VISIBLE);
                                        textView.setText(String.valueOf(response.SentItems));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void redirectToLogin() {
            }
        });
    }

    // ----------------------> [ X ] Override Methods <----------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // overridePendingTransition(0, 0) right after super suppresses the enter animation for
        // this screen.
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.workflow_management_activity);
        initialize();
    }

    /**
     * Builds three renderings of the chosen day: an unpadded year-month-day value for storage and
     * comparison, and a day-first or month-first display string picked by language. monthOfYear is
     * zero-based, so index 2 with day 7 gives the stored form year-3-7 and the displays 7/3/year
     * (Turkish) or 3/7/year.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String date2 = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
        String tur_format_date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        // The single M and d letters match the unpadded stored form, so values such as year-3-7
        // and year-12-25 both parse.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-M-d");
        // Turkish shows day first, other languages month first
        String displayDate = LanguageManager.getInstance().getLanguage().Name.equals("Turkish") ? tur_format_date : date2;

        // The switch works on the fragment tag given to show(), so the two tag strings here must
        // stay identical to the ones in the click listeners.
        switch (view.getTag()) {
            case "baslama_tarihi_picker":
                // With no finish date chosen yet there is nothing to compare against, so the start
                // date is accepted as picked.
                if (finishDate == null) {
                    startDateText.setText(displayDate);
                    startDate = date;
                }
                else {
                    try {
                        Date date1 = sdr.parse(date);
                        Date finishParsed = sdr.parse(finishDate);
                        // Only a start strictly after the finish is rejected with a warning and
                        // leaves the previous start unchanged; an equal start and finish is
                        // allowed.
                        if (date1.after(finishParsed)) {
                            new SweetAlertDialog(HistoryWorkflowManagementActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                                    .setContentText(LanguageManager.getInstance().translate("1700177", "baslangic_bitisten_büyük"))
                                    .setConfirmClickListener(null)
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .show();
                        }
                        else {
                            startDateText.setText(displayDate);
                            startDate = date;
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                break;
            case "bitis_tarihi_picker":

                // Mirror of the start case: the finish date is checked only when a start date
                // already exists.
                if (startDate == null) {
                    finishDateText.setText(displayDate);
                    finishDate = date;
                }
                else {
                    try {
                        Date date1 = sdr.parse(startDate);
                        Date finishParsed = sdr.parse(date);
                        // A finish strictly before the start is rejected; the same day for both
                        // passes.
                        if (finishParsed.before(date1)) {
                            new SweetAlertDialog(HistoryWorkflowManagementActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                                    .setContentText(LanguageManager.getInstance().translate("1700178", "bitis_baslangictan_küçük"))
                                    .setConfirmClickListener(null)
                                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                    .show();
                        }
                        else {
                            finishDateText.setText(displayDate);
                            finishDate = date;
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles three menu items: the date filter dialog, and the list and group style switches;
        // anything else goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_filter: {

                // Both dates are cleared first so that picks from an earlier dialog are not
                // carried over; they are then refilled from the saved filter if one exists.
                startDate = null;
                finishDate = null;

                LayoutInflater factory = getLayoutInflater();
                View view = factory.inflate(R.layout._view_date_filter, null);
                final EbaLocalizationTextView LblFilter = (EbaLocalizationTextView) view.findViewById(R.id.LblFilter);
                final ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
                startDateText = (TextView) view.findViewById(R.id.TxtStartDate);
                finishDateText = (TextView) view.findViewById(R.id.TxtFinishDate);
                final EbaLocalizationButton buttonFilter = (EbaLocalizationButton) view.findViewById(R.id.buttonFilter);
                final EbaLocalizationTextView LblStartDate = view.findViewById(R.id.LblStartDate);
                final EbaLocalizationTextView LblFinishDate = view.findViewById(R.id.LblFinishDate);
                final RelativeLayout pnlStartDateContainer = view.findViewById(R.id.PnlStartDateContainer);
                final RelativeLayout pnlFinishDateContainer = view.findViewById(R.id.PnlFinishDateContainer);

                LblFilter.setText(LanguageManager.getInstance().translate("1800683", "tarihe_gore_filtrele"));
                LblStartDate.setText(LanguageManager.getInstance().translate("1700093", "baslama_tarihi"));
                LblFinishDate.setText(LanguageManager.getInstance().translate("1700094", "bitis_tarihi"));
                buttonFilter.setText(LanguageManager.getInstance().translate("1700046", "filtrele"));


                // Pre-fills the dialog from the saved filter so the user sees and edits the
                // current range rather than starting blank.
                final String datefilter = AuthRepository.getInstance(this).getDateFilter();

                if(datefilter != null) {
                    try {
                        JSONObject jObject = new JSONObject(AuthRepository.getInstance(this).getDateFilter());
                        startDate = jObject.getString("startDate");
                        finishDate = jObject.getString("finishDate");

                        // Splitting on the dash depends on the stored year-month-day form produced
                        // by onDateSet, giving year, month and day at indexes 0, 1 and 2.
                        String[] startDateParts = startDate.split("-");
                        String startYear = startDateParts[0];
                        String startMonth = startDateParts[1];
                        String startDay = startDateParts[2];

                        String[] finishDateParts = finishDate.split("-");
                        String finishYear = finishDateParts[0];
                        String finishMonth = finishDateParts[1];
                        String finishDay = finishDateParts[2];

                        // Uses the same day-first or month-first rule as onDateSet so saved and
                        // newly picked dates look alike.
                        if(LanguageManager.getInstance().getLanguage().Name.equals("Turkish")) {
                            startDateText.setText(startDay+"/"+startMonth+"/"+startYear);
                            finishDateText.setText(finishDay+"/"+finishMonth+"/"+finishYear);
                        }
                        else {
                            startDateText.setText(startMonth+"/"+startDay+"/"+startYear);
                            finishDateText.setText(finishMonth+"/"+finishDay+"/"+finishYear);
                        }

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                }

                // The dialog is shown before the listeners are attached; this works because taps
                // can only arrive after this method returns.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setView(view);
                alertDialog.show();

                pnlStartDateContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        // Each picker opens on today's date rather than on the currently chosen
                        // one.
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(HistoryWorkflowManagementActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.vibrate(false);
                        datePickerDialog.dismissOnPause(false);
                        datePickerDialog.showYearPickerFirst(false);
                        datePickerDialog.setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"));
                        datePickerDialog.setOkText(LanguageManager.getInstance().translate("1100367", "Tamam"));
                        datePickerDialog.setAccentColor(Color.parseColor("#F9AE15"));
                        datePickerDialog.setTitle(LanguageManager.getInstance().translate("1700093", "baslama_tarihi"));

                        // The tag passed to show() is what onDateSet reads back through getTag to
                        // know which date was picked.
                        datePickerDialog.show(getSupportFragmentManager(), "baslama_tarihi_picker");
                    }
                });

                pnlFinishDateContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(HistoryWorkflowManagementActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.vibrate(false);
                        datePickerDialog.dismissOnPause(false);
                        datePickerDialog.showYearPickerFirst(false);
                        datePickerDialog.setAccentColor(Color.parseColor("#F9AE15"));
                        datePickerDialog.setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"));
                        datePickerDialog.setOkText(LanguageManager.getInstance().translate("1100367", "Tamam"));
                        datePickerDialog.setTitle(LanguageManager.getInstance().translate("1700094", "bitis_tarihi"));

                        datePickerDialog.show(getSupportFragmentManager(), "bitis_tarihi_picker");
                    }
                });

                buttonFilter.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The filter is saved only when both dates are set; otherwise the tap does
                        // nothing and the dialog stays open.
                        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(finishDate)) {
                            AuthRepository.getInstance(HistoryWorkflowManagementActivity.this).saveDateFilter(startDate, finishDate);
                            refreshTabCounts();
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page so the fragments can load data for the new range.
                            pagerAdapter.notifyDataSetChanged();
                            alertDialog.dismiss();
                        }

                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });


                return true;
            }
            case R.id.action_list: {
                // Style 0 selects the list fragments in getItem; notifyDataSetChanged then
                // rebuilds all pages in that style.
                ProcessApi.getInstance(this).setMainListStyle(0);
                item.setChecked(true);
                pagerAdapter.notifyDataSetChanged();
                return true;
            }
            case R.id.action_group: {
                // Style 1 selects the group fragments; the stored style is also what
                // onPrepareOptionsMenu uses to tick the matching item.
                ProcessApi.getInstance(this).setMainListStyle(1);
                item.setChecked(true);
                pagerAdapter.notifyDataSetChanged();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the zoom animations for the transition that happens as this screen is paused.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Retitles the style items with translated text and ticks the one matching the stored style;
     * any value other than 0 or 1 leaves both unticked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_list).setTitle(LanguageManager.getInstance().translate("1800087", "Liste Görünümü"));
        menu.findItem(R.id.action_group).setTitle(LanguageManager.getInstance().translate("1800088", "Grup Görünümü"));

        switch (ProcessApi.getInstance(this).getMainListStyle()) {
            case 0: {
                menu.findItem(R.id.action_list).setChecked(true);
                break;
            }
            case 1: {
                menu.findItem(R.id.action_group).setChecked(true);
                break;
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs on every return to the screen, not only on creation, so notifications, the unread
     * counter and the launcher badge are cleared each time it becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels system notifications as well, which clearBadge at startup does not do.
        NotificationHelper.cancelAllNotifications();
        EbaApplication.unreadCount = 0;
        ShortcutBadger.removeCount(getApplicationContext());
    }

    // ----------------------> [ X ] Adapters <----------------------

    public class HistoryPagerAdapter extends FragmentAdapter<BaseFragment> {

        // ----------------------> [ X ] Variables <----------------------

        private final int tabCount;

        // ----------------------> [ X ] Methods <----------------------

        public HistoryPagerAdapter(FragmentManager fm, int tabCount) {
            // The tab count is fixed at construction, so the number of pages cannot change without
            // creating a new adapter.
            super(fm);
            this.tabCount = tabCount;
        }

        // ----------------------> [ X ] Override Methods <----------------------

        // Recreate every page on notifyDataSetChanged so the list style change is applied
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Returns the count given at construction, three as created in setupTabs.
         */
        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Chooses the fragment from the current list style and the position, and stores the new
         * instance in the matching public field so other code can reach the page currently shown.
         */
        @Override
        public Fragment getItem(int position) {
            // The style is read on every call rather than cached, which is what lets a style
            // change followed by notifyDataSetChanged switch all pages.
            int mainListStyle = ProcessApi.getInstance(HistoryWorkflowManagementActivity.this).getMainListStyle();
            switch (mainListStyle) {
                case 0: {
                    switch (position) {
                        case 0:
                            listApprovesFragment = ApprovedListFragment.newInstance();
                            return listApprovesFragment;
                        case 1:
                            listNotificationsFragment = NotificationListFragment.newInstance();
                            return listNotificationsFragment;
                        case 2:
                            listSentItemsFragment = ApprovedListFragment2.newInstance();
                            return listSentItemsFragment;
                        default:
                            return null;
                    }
                }
                case 1: {
                    switch (position) {
                        case 0:
                            groupApprovesFragment = com.solrabex.eba.ui.history.main.approved.ApprovedListFragment.newInstance();
                            return groupApprovesFragment;
                        case 1:
                            groupNotificationsFragment = com.solrabex.eba.ui.history.main.approved.NotificationListFragment.newInstance();
                            return groupNotificationsFragment;
                        case 2:
                            groupSentItemsFragment = WorkflowNotificationsFragment.newInstance();
                            return groupSentItemsFragment;
                        default:
                            return null;
                    }
                }
            }

            // Reached only when the stored style is neither 0 nor 1, in which case no page is
            // built.
            return null;
        }
    }
}
