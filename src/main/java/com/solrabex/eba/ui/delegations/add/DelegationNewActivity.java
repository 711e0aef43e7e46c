/*
 * Lets the user build a new delegation and send it through DelegationManager. The form takes a
 * user, one of three delegation types, a position or a set of projects where the type needs one,
 * start and end dates, and three switches. Three picker activities are launched with the current
 * selection encoded as JSON, and their answers come back to onActivityResult under distinct
 * request codes, which store them in fields and show them in text views. The type spinner's
 * listener shows or hides the process and position panels and drops selections the new type does
 * not use. The send menu item runs submitDelegation, which checks the fields against the type,
 * builds a DelegationAddParameter and, on success, finishes with RESULT_OK.
 */
package com.solrabex.eba.ui.delegations.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.DelegationManager;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.PositionItem;
import com.solrabex.eba.restApi.models.ProjectItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.models.UserItem;
import com.solrabex.eba.restApi.parameters.DelegationAddParameter;
import com.solrabex.eba.ui.general.positions.PositionSelectActivity;
import com.solrabex.eba.ui.general.projects.ProjectSelectActivity;
import com.solrabex.eba.ui.general.users.UserSelectActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Screen for composing a delegation; it also receives date picks itself as the DatePickerDialog
 * listener, telling start from end by the dialog tag.
 */
public class DelegationNewActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{
    /**
     * Holds the three localized type labels; the spinner position (0, 1 or 2) is also the DelType
     * value sent in submitDelegation.
     */
    ArrayAdapter<String> delegationTypeAdapter;
    private FancyButton addProcessButton;
    private FancyButton addPositionButton;
    private FancyButton addUserButton;

    /**
     * Null until a user comes back from the user picker; submitDelegation refuses to send while it
     * is null.
     */
    private UserItem selectedUser;
    /**
     * Only used for type 2; reset to null by the spinner listener and by submitDelegation for
     * other types, and sent as an empty id when null.
     */
    private PositionItem selectedPosition;
    private Spinner delegationTypeSpinner;
    private RelativeLayout userContainer;
    private RelativeLayout processContainer;
    private RelativeLayout positionContainer;
    private RelativeLayout startDateContainer;
    private RelativeLayout endDateContainer;
    private TextView userText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView positionText;
    private TextView processText;
    private SwitchButton noFinishDateSwitch;
    private SwitchButton flowStartPermissionSwitch;
    private SwitchButton flowApprovePermissionSwitch;

    /**
     * Request-format dates as year-month-day without zero padding, e.g. month index 0 and day 7
     * become "<year>-1-7"; set to today in initViews and replaced by onDateSet.
     */
    private String startDate;
    private String endDate;
    /**
     * Starts empty rather than null so the size checks and clear() calls work before any project
     * is picked; onActivityResult replaces the whole list with the picker's answer.
     */
    private List<ProjectItem> selectedProjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delegation_new_activity);
        setupToolbar();
        // initViews looks views up in the inflated layout, so it must run after setContentView.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code tells which picker answered, and each picker returns its selection as a
        // JSON array in its own extra. Results other than RESULT_OK are ignored, so the previous
        // selection stays.
        if(requestCode == AppConstants.STATE_1 && resultCode== Activity.RESULT_OK)
        {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // UserItem objects instead of untyped maps.
            Type type = new TypeToken<ArrayList<UserItem>>() {}.getType();

            Gson gson = new Gson();
            List<UserItem> resultList = gson.fromJson(data.getStringExtra("UserList"), type);
            // The user picker runs in single-select mode, so only the first entry is used; an
            // empty list clears the choice and the label.
            if(resultList.size() > 0)
            {
                selectedUser = resultList.get(0);
                userText.setText(selectedUser.firstname+" "+selectedUser.lastname);
            }else {
                selectedUser = null;
                userText.setText(getString(R.string.empty));
            }
        }
        else if(requestCode == AppConstants.STATE_5 && resultCode== Activity.RESULT_OK)
        {
            // Same pattern as the user branch, for the single-select position picker.
            Type type = new TypeToken<ArrayList<PositionItem>>() {}.getType();

            Gson gson = new Gson();
            List<PositionItem> resultList = gson.fromJson(data.getStringExtra("PositionList"), type);
            if(resultList.size() > 0)
            {
                selectedPosition = resultList.get(0);
                positionText.setText(selectedPosition.description);
            }else {
                selectedPosition = null;
                positionText.setText(getString(R.string.empty));
            }
        }
        else if(requestCode == AppConstants.STATE_6 && resultCode== Activity.RESULT_OK)
        {
            // Multi-select: the whole list replaces selectedProjects and the label shows its count
            // followed by a localized suffix, e.g. three projects give "3 " plus that suffix.
            Type type = new TypeToken<ArrayList<ProjectItem>>() {}.getType();

            Gson gson = new Gson();
            selectedProjects = gson.fromJson(data.getStringExtra("SelectedProjectList"), type);
            if(selectedProjects.size() > 0)
            {
                processText.setText(selectedProjects.size()+" "+ LanguageManager.getInstance().translate("1100426", "surec_secildi"));
            }else {
                selectedProjects.clear();
                processText.setText(getString(R.string.empty));
            }
        }
    }

    /**
     * Checks the form against the chosen type, builds the request and sends it; each failed check
     * shows a warning dialog and returns before anything is sent.
     */
    private void submitDelegation()
    {
        // The spinner position is used directly as the delegation type: 0, 1 and 2 are the first,
        // second and third labels added in setupDelegationTypes.
        int typeID = delegationTypeSpinner.getSelectedItemPosition();
        String[] selectedProjectNames;

        // A user is required for every type, and this check runs before the type-specific ones, so
        // a missing user is reported first.
        if(selectedUser == null)
        {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                    .setContentText(LanguageManager.getInstance().translate("1100427", "vekalet_atanacak_kisi_secimi_zorunludur"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
            return;
        }

        // Switch states are read once here and go into the request unchanged for every type.
        boolean isNoFinish = noFinishDateSwitch.isChecked();
        boolean isStartFlow = flowStartPermissionSwitch.isChecked();
        boolean isApproveFlow = flowApprovePermissionSwitch.isChecked();

        // Each type keeps only the selection it uses and discards the other, so projects or
        // positions picked under an earlier type are not sent. The resets run before the checks,
        // so they stay in effect even when a check fails and the method returns.
        switch (typeID)
        {
            case 0:
            {
                // NO CHECK
                selectedProjects.clear();
                selectedPosition = null;
                break;
            }
            // Type 1 requires at least one project; the position is dropped.
            case 1:
            {
                selectedPosition = null;
                if(selectedProjects.size() == 0)
                {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                            .setContentText(LanguageManager.getInstance().translate("1100428", "surec_secimi_zorunludur"))
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                    return;
                }
                break;
            }
            // Type 2 requires a position; any projects are dropped.
            case 2:
            {
                selectedProjects.clear();
                if(selectedPosition == null)
                {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701153", "uyarı"))
                            .setContentText(LanguageManager.getInstance().translate("1100429", "vekalet_verilen_pozisyon_secimi_zorunludur"))
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                    return;
                }
                break;
            }
        }

        // Copies project names in list order into the array the request expects; for types 0 and 2
        // the list was just cleared, so the array is empty rather than null.
        selectedProjectNames = new String[selectedProjects.size()];
        int i = 0;
        for (ProjectItem item : selectedProjects)
        {
            selectedProjectNames[i] = item.name;
            i++;
        }

        // An absent position is sent as an empty string.
        String selectedPositionID = "";
        if(selectedPosition != null) selectedPositionID = selectedPosition.id;

        String selectedUserID = selectedUser.id;

        // Dates come straight from the fields, so if no date was picked the request carries
        // today's date set in initViews.
        final DelegationAddParameter param = new DelegationAddParameter();
        param.DelType = typeID;
        param.Process = selectedProjectNames;
        param.Position = selectedPositionID;
        param.User = selectedUserID;
        param.StartDate = startDate;
        param.EndDate = endDate;
        param.NoExpire = isNoFinish;
        param.StartAProcessPermission = isStartFlow;
        param.ApprovePermission = isApproveFlow;

        // Shown before the call and hidden again in onFinish.
        AppHelper.getInstance(this).showProgress(LanguageManager.getInstance().translate("1100371", "gonderiliyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));

        DelegationManager.getInstance(this).addDelegation(param, new ProgressCallback<StatusInfoItem>(this)
        {
            // Hides the progress dialog opened just before the call.
            @Override
            public void onFinish() {
                AppHelper.getInstance(DelegationNewActivity.this).dismissProgress();
            }

            @Override
            public void onSuccess(final StatusInfoItem result)
            {
                // Posting to a Handler on the main looper puts the dialog on the UI thread
                // whichever thread calls onSuccess.
                new Handler(DelegationNewActivity.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        new SweetAlertDialog(DelegationNewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                .setContentText(LanguageManager.getInstance().translate("1100363", "başarıyla_kaydedildi"))
                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog)
                                    {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // An empty intent with RESULT_OK tells the launching
                                        // screen that a delegation was saved; the screen closes
                                        // only after the user confirms the dialog.
                                        Intent i = new Intent();
                                        DelegationNewActivity.this.setResult(Activity.RESULT_OK, i);
                                        DelegationNewActivity.this.finish();
                                    }
                                }).show();
                    }
                });
            }
        });
    }

    /**
     * Binds views, fills the type spinner, wires the pickers and date panels, and seeds both dates
     * with today.
     */
    private void initViews()
    {
        addProcessButton = (FancyButton) findViewById(R.id.ButtonAddProcess);
        addPositionButton = (FancyButton) findViewById(R.id.ButtonAddPosition);
        addUserButton = (FancyButton) findViewById(R.id.ButtonAddUser);
        delegationTypeSpinner = (Spinner) findViewById(R.id.CmbDelegationType);
        userContainer = (RelativeLayout) findViewById(R.id.PnlUserContainer);
        userText = (TextView) findViewById(R.id.TxtUser);
        startDateContainer = (RelativeLayout) findViewById(R.id.PnlStartDateContainer);
        startDateText = (TextView) findViewById(R.id.TxtStartDate);
        endDateContainer = (RelativeLayout) findViewById(R.id.PnlEndDateContainer);
        endDateText = (TextView) findViewById(R.id.TxtEndDate);
        noFinishDateSwitch = (SwitchButton) findViewById(R.id.ChkNoFinishDate);
        flowStartPermissionSwitch = (SwitchButton) findViewById(R.id.ChkFlowStartPermission);
        flowApprovePermissionSwitch = (SwitchButton) findViewById(R.id.ChkFlowApprovePermission);

        // The spinner reports its initial selection (position 0) during layout, after onCreate, so
        // the listener below also runs once at startup and sets the panels for type 0.
        setupDelegationTypes();

        processContainer = (RelativeLayout) findViewById(R.id.PnlProcessContainer);
        positionContainer = (RelativeLayout) findViewById(R.id.PnlPositionContainer);
        positionText = (TextView) findViewById(R.id.TxtPosition);
        processText = (TextView) findViewById(R.id.TxtProcess);

        delegationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Looks up the same four views bound above before the switch uses them.
                processContainer = (RelativeLayout) findViewById(R.id.PnlProcessContainer);
                positionContainer = (RelativeLayout) findViewById(R.id.PnlPositionContainer);
                positionText = (TextView) findViewById(R.id.TxtPosition);
                processText = (TextView) findViewById(R.id.TxtProcess);

                // Panels follow the type: 0 hides both, 1 shows only the process panel, 2 shows
                // only the position panel. Switching from 1 to 2, for example, hides the process
                // panel, shows the position panel and clears any position, while the picked
                // projects stay in memory until submitDelegation clears them.
                switch (position)
                {
                    case 0:
                    {
                        selectedPosition = null;
                        positionText.setText(getString(R.string.empty));

                        selectedProjects.clear();
                        processText.setText(getString(R.string.empty));

                        // The break leads to the shared line below, which also hides the position
                        // panel.
                        processContainer.setVisibility(View.GONE);
                        break;
                    }
                    // The position choice is not reset here; submitDelegation drops it for type 1.
                    case 1:
                    {
                        selectedProjects.clear();
                        processText.setText(getString(R.string.empty));

                        processContainer.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2:
                    {
                        selectedPosition = null;
                        positionText.setText(getString(R.string.empty));

                        processContainer.setVisibility(View.GONE);
                        positionContainer.setVisibility(View.VISIBLE);
                        // Returns early so the shared line below does not hide the position panel
                        // just shown.
                        return;
                    }
                    // Any other position leaves the panels unchanged.
                    default:
                        return;
                }
                positionContainer.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Each add button and the panel around its value open the same picker, so tapping either
        // one works.
        addUserButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openUserSelect();
            }
        });

        userContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openUserSelect();
            }
        });

        addPositionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPositionSelect();
            }
        });

        positionContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPositionSelect();
            }
        });

        addProcessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProjectSelect();
            }
        });

        processContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProjectSelect();
            }
        });

        // Display text uses day.month.year and the request fields use year-month-day, both with
        // the month shifted up from Calendar's zero-based value; e.g. month index 0 and day 7 show
        // "7.1.<year>".
        Calendar currentDate = Calendar.getInstance();

        startDateText.setText(currentDate.get(Calendar.DAY_OF_MONTH) + "." + (currentDate.get(Calendar.MONTH)+1) + "." + currentDate.get(Calendar.YEAR));
        endDateText.setText(currentDate.get(Calendar.DAY_OF_MONTH) + "." + (currentDate.get(Calendar.MONTH)+1) + "." + currentDate.get(Calendar.YEAR));

        startDate = currentDate.get(Calendar.YEAR) + "-" + (currentDate.get(Calendar.MONTH)+1) + "-" + currentDate.get(Calendar.DAY_OF_MONTH);
        endDate = currentDate.get(Calendar.YEAR) + "-" + (currentDate.get(Calendar.MONTH)+1) + "-" + currentDate.get(Calendar.DAY_OF_MONTH);

        startDateContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker always opens on today, not on the date last chosen.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(DelegationNewActivity.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                // With dismissOnPause off, the dialog stays open when the activity pauses.
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setCancelText(LanguageManager.getInstance().translate("1701236", "İptal"));
                datePickerDialog.setOkText(LanguageManager.getInstance().translate("1100367", "Tamam"));
                datePickerDialog.setAccentColor(Color.parseColor("#F9AE15"));
                datePickerDialog.setTitle(LanguageManager.getInstance().translate("1700093", "baslama_tarihi"));
                // onDateSet switches on the tag given here to decide which date to update, so the
                // two tags must match its case labels.
                datePickerDialog.show(getSupportFragmentManager(), "baslama_tarihi_picker");
            }
        });

        endDateContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same setup as the start picker, differing only in title and tag.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(DelegationNewActivity.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(Color.parseColor("#F9AE15"));
                datePickerDialog.setCancelText(LanguageManager.getInstance().translate("1701236", "İptal"));
                datePickerDialog.setOkText(LanguageManager.getInstance().translate("1100367", "Tamam"));
                datePickerDialog.setTitle(LanguageManager.getInstance().translate("1700094", "bitis_tarihi"));
                datePickerDialog.show(getSupportFragmentManager(), "bitis_tarihi_picker");
            }
        });
    }

    /**
     * Label order fixes the numbering used elsewhere: indices 0, 1 and 2 are the values the
     * spinner listener and submitDelegation switch on and that go into DelType.
     */
    private void setupDelegationTypes()
    {
        List<String> types = new ArrayList<>();
        types.add(LanguageManager.getInstance().translate("1700186", "Tam Vekalet"));
        types.add(LanguageManager.getInstance().translate("1700187", "Process Bazlı Vekalet"));
        types.add(LanguageManager.getInstance().translate("1700436", "Position Bazlı Vekalet"));

        delegationTypeAdapter = new ArrayAdapter<String>(DelegationNewActivity.this, android.R.layout.simple_spinner_item, types);
        delegationTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        delegationTypeSpinner.setAdapter(delegationTypeAdapter);
        delegationTypeSpinner.setPrompt(LanguageManager.getInstance().translate("1700183", "Vekalet Türü"));
    }

    /**
     * Opens the position picker in single-select mode, passing the current choice as a JSON array
     * of zero or one item; the answer arrives in onActivityResult under STATE_5.
     */
    private void openPositionSelect()
    {
        Intent i = new Intent(DelegationNewActivity.this, PositionSelectActivity.class);
        i.putExtra("IsSingleSelect", true);
        List<PositionItem> selectedPositionList = new ArrayList<>();
        if(this.selectedPosition != null) selectedPositionList.add(this.selectedPosition);
        i.putExtra("SelectedPositionList", new Gson().toJson(selectedPositionList));
        new ActivityLauncher(this, i, false, true, AppConstants.STATE_5).execute();
    }

    /**
     * Opens the project picker in multi-select mode with the whole current list; the answer
     * arrives under STATE_6.
     */
    private void openProjectSelect()
    {
        Intent i = new Intent(DelegationNewActivity.this, ProjectSelectActivity.class);
        i.putExtra("IsSingleSelect", false);
        i.putExtra("SelectedProjectList", new Gson().toJson(selectedProjects));
        new ActivityLauncher(this, i, false, true, AppConstants.STATE_6).execute();
    }

    /**
     * Same pattern as openPositionSelect, for the user, answered under STATE_1.
     */
    private void openUserSelect()
    {
        Intent i = new Intent(DelegationNewActivity.this, UserSelectActivity.class);
        i.putExtra("IsSingleSelect", true);
        List<UserItem> selectedUserList = new ArrayList<>();
        if(this.selectedUser != null) selectedUserList.add(this.selectedUser);
        i.putExtra("SelectedUserList", new Gson().toJson(selectedUserList));
        new ActivityLauncher(this, i, false, true, AppConstants.STATE_1).execute();
    }

    /**
     * The back arrow closes the screen without setting a result, unlike a successful send.
     */
    private void setupToolbar()
    {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1700031", "yeni_vekalet"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_delegation_new, menu);
        return true;
    }

    /**
     * Only the send item is handled here; anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.send)
        {
            submitDelegation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called for both date pickers; the tag set in show() picks which pair of fields to update.
     * monthOfYear is zero-based, so +1 gives the calendar month, and values are not zero-padded:
     * day 7 of month index 0 becomes "7.1.<year>" on screen and "<year>-1-7" in the request.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        String date = dayOfMonth + "." + (monthOfYear + 1) + "." + year;
        // A tag matching neither case changes nothing.
        switch (view.getTag())
        {
            case "baslama_tarihi_picker":
            {
                startDateText.setText(date);
                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                break;
            }
            case "bitis_tarihi_picker":
            {
                endDateText.setText(date);
                endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                break;
            }
        }
    }
}
