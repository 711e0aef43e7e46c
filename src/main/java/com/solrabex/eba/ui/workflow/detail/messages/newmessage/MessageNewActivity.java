/*
 * Lets the user compose a workflow message with a subject, body, importance flag, and "to" and
 * "cc" recipient lists, then posts it through ProcessApi. onCreate reads process, request and
 * reply ids plus an optional prefilled subject and recipient lists from the launching intent.
 * setupViews must run before loadIntentData so the adapters and edit fields exist to be filled.
 * Recipient lists round-trip as JSON: the add buttons send the current selection to
 * UserSelectActivity, and onActivityResult replaces the matching list and its adapter contents.
 * Each list is kept twice (the toUsers/ccUsers field and the adapter's own list), and the delete
 * handler and result handler update both.
 */
package com.solrabex.eba.ui.workflow.detail.messages.newmessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.models.UserItem;
import com.solrabex.eba.ui.general.users.UserSelectActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Holds its state in fields shared by the click handlers, adapter callbacks and the API callback;
 * all UI work here runs on the main thread.
 */
public class MessageNewActivity extends BaseActivity
{
    private EditText subjectEdit;
    private EditText messageEdit;
    private SwitchButton importantSwitch;

    /**
     * Tells a RecipientAdapter which field list and which recycler view its delete button must
     * update, since one adapter class serves both sections.
     */
    enum RecipientType
    {
        to,
        cc
    }

    /**
     * Each section has an add button, a list view, and an adapter whose own item list mirrors
     * toUsers or ccUsers.
     */
    private FancyButton addToButton;
    private UltimateRecyclerView toListView;
    private RecipientAdapter toAdapter;

    private FancyButton addCcButton;
    private UltimateRecyclerView ccListView;
    private RecipientAdapter ccAdapter;

    // [!!!] Birine bilet kesmek icin gelen toList'in degerini saklamaliyiz
    private List<UserItem> toUsers = new ArrayList<UserItem>();
    /**
     * Like toUsers, this is the list send() reads for ids; loadIntentData and onActivityResult
     * replace the object outright, so no other code should hold a reference to it.
     */
    private List<UserItem> ccUsers = new ArrayList<UserItem>();

    /**
     * getIntExtra supplies 0 when an id extra is absent, so these are never null once onCreate has
     * run; processId and requestId are sent as strings, replyId as an Integer.
     */
    private Integer processId;
    private Integer requestId;
    private Integer replyId;
    /**
     * Used only to prefill the subject field; null or empty leaves the field untouched.
     */
    private String subject;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workflow_detail_tab_message_new_activity);

        setupToolbar();

        // --------------------------------------------------------------
        // Save intent data(details)
        // --------------------------------------------------------------
        processId = getIntent().getIntExtra("ProcessID", 0);
        requestId = getIntent().getIntExtra("RequestID", 0);
        replyId = getIntent().getIntExtra("ReplyID", 0);

        // Order matters: loadIntentData calls toAdapter, ccAdapter and subjectEdit, which are only
        // assigned in setupViews.
        setupViews();
        loadIntentData();
    }

    private void setupViews()
    {
        subjectEdit     = (EditText) findViewById(R.id.TxtSubject);
        messageEdit     = (EditText) findViewById(R.id.TxtMessage);
        importantSwitch = (SwitchButton) findViewById(R.id.ChkImportant);

        addToButton = (FancyButton) findViewById(R.id.ButtonAddToUser);
        addToButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The JSON extra lets the selection screen start from the users already chosen, so
                // choosing again edits rather than restarts the list.
                Intent intent = new Intent(MessageNewActivity.this, UserSelectActivity.class);
                // Pass the current selection as JSON
                intent.putExtra("SelectedUserList", new Gson().toJson(toUsers));

                // The request code is what onActivityResult uses to decide that the returned list
                // replaces toUsers rather than ccUsers.
                new ActivityLauncher(MessageNewActivity.this, intent, false, true, AppConstants.REQUEST_TO_USERS).execute();
            }
        });

        addCcButton = (FancyButton) findViewById(R.id.ButtonAddCcUser);
        addCcButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MessageNewActivity.this, UserSelectActivity.class);
                // Pass the current selection as JSON
                intent.putExtra("SelectedUserList", new Gson().toJson(ccUsers));

                new ActivityLauncher(MessageNewActivity.this, intent, false, true, AppConstants.REQUEST_CC_USERS).execute();
            }
        });

        toListView = (UltimateRecyclerView) findViewById(R.id.ListViewUserTo);
        toListView.setHasFixedSize(false);
        toListView.setLayoutManager(new LinearLayoutManager(this));
        // Each adapter starts on its own fresh list, not on toUsers, so the two must be kept in
        // step by hand.
        toAdapter = new RecipientAdapter(new ArrayList<UserItem>(), RecipientType.to);
        toListView.setAdapter(toAdapter);

        ccListView = (UltimateRecyclerView) findViewById(R.id.ListViewUserCc);
        ccListView.setHasFixedSize(false);
        ccListView.setLayoutManager(new LinearLayoutManager(this));
        ccAdapter = new RecipientAdapter(new ArrayList<UserItem>(), RecipientType.cc);
        ccListView.setAdapter(ccAdapter);
    }

    // --------------------------------------------------------------
    // Remove by ID instead of by object reference
    // --------------------------------------------------------------
    private void removeUser(List<UserItem> list, UserItem user)
    {
        // An empty list is skipped outright; otherwise only the first item whose id equals user.id
        // is removed, for example ids [a, b, c] with user id b removes index 1 and leaves [a, c].
        if(list.size() > 0)
        {
            int removeIndex = -1;

            // Remove users from list
            int index = 0;
            // Matching by id is needed because the field list and the adapter list hold different
            // UserItem objects for the same user after JSON round trips, so remove(Object) by
            // reference could miss.
            for(UserItem u : list)
            {
                if(u.id.equals(user.id))
                {
                    removeIndex = index;
                    break;
                }

                index++;
            }

            // removeIndex stays -1 when no id matches, and then the list is left unchanged.
            if(removeIndex > -1)
            {
                list.remove(removeIndex);
            }
        }
    }

    /**
     * Shows one section's recipients as name rows with a delete button; the delete path is the
     * only place where an adapter changes the activity's field lists.
     */
    class RecipientAdapter extends easyRegularAdapter<UserItem, RecipientAdapter.RecipientViewHolder>
    {
        RecipientType type;
        /**
         * Holds the same list object passed to the superclass, so changes made through it are seen
         * by the adapter's item count.
         */
        List<UserItem> users;

        public RecipientAdapter(List<UserItem> data, RecipientType type)
        {
            super(data);
            this.users = data;

            this.type = type;
        }

        @Override
        protected RecipientViewHolder newViewHolder(View view)
        {
            return new RecipientViewHolder(view, true);
        }

        @Override
        protected void withBindHolder(final RecipientViewHolder holder, final UserItem item, final int position)
        {
            // The holder's user is read from the adapter list at the bound position, while the
            // click handler below keeps the item and position captured at bind time.
            holder.user = users.get(position);

            holder.nameText.setText(holder.user.firstname + " " + holder.user.lastname);
            holder.nameText.setTextColor(Color.parseColor("#414151"));
            holder.nameText.setTextSize(14);

            // The listener is replaced on every bind, so a recycled row always deletes the user it
            // currently shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // [!!!] Local olan users listesinden ilgili pozisyondaki user'i kaldir
                    removeInternal(users, position);

                    // After the adapter list shrinks, the matching field list drops the same user
                    // by id and the section height is recomputed from the new item count.
                    switch (type)
                    {
                        case to:
                            // 1. Global olan toUsers listesinden de bilet kes
                            removeUser(toUsers, item);
                            updateListHeight(toListView);

                            break;
                        case cc:
                            // 1. Global olan ccUsers listesinden de bilet kes
                            removeUser(ccUsers, item);
                            updateListHeight(ccListView);

                            break;
                    }

                    // Rebinds every row, which also rebuilds each delete listener with fresh
                    // positions.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        protected int getNormalLayoutResId()
        {
            return R.layout.workflow_detail_tab_message_new_activity_list_item;
        }

        /**
         * newViewHolder always passes isItem as true, so nameText and deleteButton are always
         * looked up from the row layout.
         */
        public class RecipientViewHolder extends UltimateRecyclerviewViewHolder
        {
            public TextView nameText;
            public FancyButton deleteButton;
            public UserItem user;

            public RecipientViewHolder(View itemView, boolean isItem)
            {
                super(itemView);

                if(isItem)
                {
                    nameText = (TextView) itemView.findViewById(R.id.TxtPositionName);
                    deleteButton = (FancyButton) itemView.findViewById(R.id.ButtonDeleteUser);
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------------
    // [!!!] Action (Gonder) Button
    // --------------------------------------------------------------------------------------------------
    private void send()
    {
        // Get Form data to be sent
        String subjectStr = String.valueOf(subjectEdit.getText());
        String messageStr = String.valueOf(messageEdit.getText());
        // Checks run in order (subject, then body, then at least one "to" recipient), and each
        // failure shows one warning dialog and returns before any request is made; cc may be
        // empty.
        boolean isImportant = importantSwitch.isChecked();

        // Subject is required
        if(subjectStr.isEmpty())
        {
            // Texts come from LanguageManager by numeric key, with the second argument passed as
            // well; the confirm button only closes the dialog and leaves the form as typed.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                    .setContentText(LanguageManager.getInstance().translate("1100378", "konu_alani_zorunludur"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();

            return;
        }

        // Message body is required
        if(messageStr.isEmpty())
        {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                    .setContentText(LanguageManager.getInstance().translate("1100379", "mesaj_alani_zorunludur"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();

            return;
        }

        // We need at least 1 recipient for the message to be sent
        if(toUsers.size() < 1)
        {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                    .setContentText(LanguageManager.getInstance().translate("1100380", "alici_alani_zorunludur"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();

            return;
        }

        // --------------------------------------------------------------
        // Convert data to array
        // --------------------------------------------------------------
        String[] toUserIdArray = new String[toUsers.size()];
        // Ids are copied in list order, so with toUsers of ids [7, 9] the array is ["7", "9"]; an
        // empty ccUsers yields a zero-length array.
        int i = 0;
        for(UserItem tu : toUsers)
        {
            toUserIdArray[i++] = tu.id;
        }

        String[] ccUserIdArray = new String[ccUsers.size()];
        int ii = 0;
        for(UserItem cu : ccUsers)
        {
            ccUserIdArray[ii++] = cu.id;
        }

        // --------------------------------------------------------------
        // Continue with API call
        // --------------------------------------------------------------
        AppHelper.getInstance(this).showProgress(
                LanguageManager.getInstance().translate("1100371", "mesaj_gonderiliyor"),
                LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));

        // The progress dialog is shown first and is closed by onFinish or by onSuccess;
        // isImportant comes from the switch read at the start of send().
        ProcessApi.getInstance(this).createMessage(
                subjectStr,
                messageStr,
                toUserIdArray,
                ccUserIdArray,
                replyId,
                String.valueOf(processId),
                String.valueOf(requestId),
                isImportant, new ProgressCallback<StatusInfoItem>(this)
                {

                    @Override
                    public void onSuccess(final StatusInfoItem statusInfoItem)
                    {
                        // The success work is wrapped in runOnUiThread so the dialog is built on
                        // the main thread whatever thread delivers the callback.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Dismissing here as well as in onFinish makes sure the progress
                                // dialog is gone before the success dialog appears.
                                AppHelper.getInstance(MessageNewActivity.this).dismissProgress();
                                new SweetAlertDialog(MessageNewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                                        .setContentText(LanguageManager.getInstance().translate("1100365", "mesaj_basari_ile_gonderildi"))
                                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog)
                                            {
                                                sweetAlertDialog.dismissWithAnimation();

                                                // Report success to the caller
                                                setResult(Activity.RESULT_OK, new Intent());

                                                // setResult is called first so the caller receives
                                                // RESULT_OK once this activity finishes; the result
                                                // intent carries no extras.
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }

                    @Override
                    public void onFinish()
                    {
                        // Runs on completion in any case handled by ProgressCallback, so the
                        // progress dialog does not stay up after a failure.
                        AppHelper.getInstance(MessageNewActivity.this).dismissProgress();
                    }

                });
    }

    // --------------------------------------------------------------------------------------------------
    // [!!!] Load data received by intent
    // --------------------------------------------------------------------------------------------------
    private void loadIntentData()
    {
        // -----------------------------------------------------------------------------------------
        // UserList & Subject data received
        // -----------------------------------------------------------------------------------------
        subject = getIntent().getStringExtra("Subject");

        // UserToList & UserCcList
        Type listType = new TypeToken<ArrayList<UserItem>>() {}.getType();
        // Gson returns null for a null JSON string, which is what an absent extra gives, and that
        // case is handled by the null checks below.
        toUsers = new Gson().<ArrayList<UserItem>>fromJson(getIntent().getStringExtra("UserListTo"), listType);
        ccUsers = new Gson().<ArrayList<UserItem>>fromJson(getIntent().getStringExtra("UserListCC"), listType);

        // Update UltimateRecyclerView sections with received data
        if(toUsers != null && toUsers.size() > 0)
        {
            // The adapter is cleared before inserting, so its rows equal the received list rather
            // than adding to it.
            toAdapter.removeAll();
            toAdapter.insert(toUsers);

            // Adjust UI
            updateListHeight(toListView);
        }
        else
        {
            // No recipients received; start with an empty list
            toUsers = new ArrayList<>();
        }

        // An absent or empty cc extra falls to the else branch, which sets ccUsers to an empty
        // list so later size() calls and JSON encoding work.
        if(ccUsers != null && ccUsers.size() > 0)
        {
            ccAdapter.removeAll();
            ccAdapter.insert(ccUsers);

            // Adjust UI
            updateListHeight(ccListView);
        }
        else
        {
            // No cc recipients received; start with an empty list
            ccUsers = new ArrayList<>();
        }

        // Subject data(optional)
        if(!TextUtils.isEmpty(subject))
        {
            // Only a non-empty subject is written, so the field keeps its layout default
            // otherwise.
            subjectEdit.setText(subject);
        }
    }

    // --------------------------------------------------------------------------------------------------
    // [!!!] Adjust listHeight
    // --------------------------------------------------------------------------------------------------
    private void updateListHeight(UltimateRecyclerView listView)
    {
        // Get attached adapter
        RecipientAdapter adapter = (RecipientAdapter) listView.getAdapter();
        // Returns quietly when no adapter is attached; the cast assumes any attached adapter is a
        // RecipientAdapter.
        if(adapter == null)
        {
            return;
        }

        // The height is computed from the item count alone, with each row counted as 60dp turned
        // into pixels by AppHelper.
        int totalHeight = 0;

        // Each item is assumed to be 60dp tall
        for(int itemPos = 0; itemPos < adapter.getItemCount(); itemPos++)
        {
            // Add up each item's height
            // Use custom method to get actual pixels according to device
            totalHeight += 0 + AppHelper.getInstance(MessageNewActivity.this).dpToPixels(60.0F);
        }

        // After finished calculating the total height set the height of the ListView
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One extra pixel is added per gap between rows; if dpToPixels(60) gives 120, three rows
        // make 360 + 2 = 362, and an empty list gives 0 because max keeps the gap term from going
        // negative.
        params.height = totalHeight + Math.max(0, adapter.getItemCount() - 1);
        listView.setLayoutParams(params);
    }

    // --------------------------------------------------------------------------------------------------
    // [!!!] Get received intent from other pages(new List<User>())
    // --------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handle the result of the user selection screens
        if(requestCode == AppConstants.REQUEST_TO_USERS && resultCode == Activity.RESULT_OK)
        {
            // Assign with converted type
            Type listType = new TypeToken<ArrayList<UserItem>>() {}.getType();
            // Only a RESULT_OK result for this request code replaces toUsers; a cancelled
            // selection leaves both the field and the rows unchanged.
            toUsers = new Gson().<ArrayList<UserItem>>fromJson(data.getStringExtra("UserList"), listType);

            // Update UltimateRecyclerView with received data
            toAdapter.removeAll();
            // The adapter is refilled from the new list and resized, so the field and the rows
            // show the same users again.
            toAdapter.insert(toUsers);

            // Adjust UI
            updateListHeight(toListView);
        }
        else if(requestCode == AppConstants.REQUEST_CC_USERS && resultCode == Activity.RESULT_OK)
        {
            // Assign with converted type
            Type listType = new TypeToken<ArrayList<UserItem>>() {}.getType();
            ccUsers = new Gson().<ArrayList<UserItem>>fromJson(data.getStringExtra("UserList"), listType);

            // Update UltimateRecyclerView with received data(remove all before insert)
            ccAdapter.removeAll();
            ccAdapter.insert(ccUsers);

            // Adjust UI
            updateListHeight(ccListView);
        }
    }

    // --------------------------------------------------------------------------------------------------
    // [!!!] Send button
    // --------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_new, menu);

        // Returning true shows the inflated menu, whose send item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the send item is handled here and consumed by returning true; any other item goes
        // to the superclass.
        if(id == R.id.send)
        {
            send();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar()
    {
        toolbar = getToolbar();

        // The title text is looked up through LanguageManager like the dialog texts.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100388", "yeni_mesaj"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Navigating up finishes without calling setResult, so the caller does not get
                // RESULT_OK from here.
                finish();
            }
        });
    }
}
