/*
 * Shows one message handed over as JSON in the launching intent and lets the user start a reply to
 * it. On creation it fills four text views from the decoded message and asks the server, by
 * message id, whether the message has been seen. The reply menu item first fetches the To and CC
 * recipients of the top-level message. It then opens the new-message screen with those recipients,
 * a translated reply prefix on the subject, and the process and request ids. When that screen
 * returns RESULT_OK, this activity hands RESULT_OK back to its own caller and closes.
 */
package com.solrabex.eba.ui.workflow.detail.messages.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllMessageToAndCCItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.ui.workflow.detail.messages.newmessage.MessageNewActivity;
import com.google.gson.Gson;

public class MessageDetailActivity extends BaseActivity
{
    /**
     * Read from the "ProcessID" and "RequestID" extras, falling back to 0 when absent, and only
     * passed on to the reply screen.
     */
    private Integer processId;
    private Integer requestId;

    /**
     * Decoded from the "MessageItem" extra; stays null when that extra is missing, and then
     * onCreate leaves the views empty and makes no status request.
     */
    private MessageItem message;

    private TextView senderView;
    private TextView dateView;
    private TextView subjectView;
    private TextView contentView;

    private void setupToolbar()
    {
        toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701155", "detay"));

        // The up arrow closes the screen without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void loadStatusInfo()
    {
        // Reads message.Id, so it is only called from onCreate after message is known to be
        // non-null.
        ProcessApi2.getInstance(this).isMessageSeen(message.Id, new ProgressCallback<StatusInfoItem>(this) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(StatusInfoItem response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result from the reply screen launched below closes this screen; if the
        // user backs out of that screen, the detail view stays open.
        if (requestCode == AppConstants.MESSAGE_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // An empty intent with RESULT_OK is enough to relay success to whichever screen opened
            // this one with a request code.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_detail_tab_message_detail);

        setupToolbar();

        senderView = (TextView) findViewById(R.id.TxtSender);
        dateView = (TextView) findViewById(R.id.TxtDate);
        subjectView = (TextView) findViewById(R.id.TxtSubject);
        contentView = (TextView) findViewById(R.id.TxtMessage);

        // The extras must be decoded before the views are filled and before the status request,
        // which both read message.
        message = new Gson().fromJson(getIntent().getStringExtra("MessageItem"), MessageItem.class);
        processId = getIntent().getIntExtra("ProcessID", 0);
        requestId = getIntent().getIntExtra("RequestID", 0);

        if (message != null)
        {
            senderView.setText(message.From);
            dateView.setText(AppHelper.getInstance(this).normalizeDate(message.SentDate));
            subjectView.setText(message.Subject);
            contentView.setText(message.Content);

            loadStatusInfo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workflow_detail_message_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.reply)
        {
            // Replies always go to the top-level message
            final int messageId = message.isChildMessage ? message.parentId : message.Id;

            // The progress dialog opened here is closed in the callback's onFinish.
            AppHelper.getInstance(this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));

            ProcessApi.getInstance(this).loadMessageRecipients(messageId, new ProgressCallback<AllMessageToAndCCItem>(this)
            {
                @Override
                public void onFinish()
                {
                    AppHelper.getInstance(MessageDetailActivity.this).dismissProgress();
                }

                @Override
                public void onSuccess(AllMessageToAndCCItem response)
                {
                    Intent intent = new Intent(MessageDetailActivity.this, MessageNewActivity.class);

                    // To and CC extras are added only when non-empty, so the new-message screen
                    // gets no key at all rather than an empty JSON array.
                    if (response.MessageToAndCC.toField != null && response.MessageToAndCC.toField.size() > 0)
                        intent.putExtra("UserListTo", new Gson().toJson(response.MessageToAndCC.toField));
                    if (response.MessageToAndCC.ccField != null && response.MessageToAndCC.ccField.size() > 0)
                        intent.putExtra("UserListCC", new Gson().toJson(response.MessageToAndCC.ccField));

                    // For a child message with parentId 7, ReplyID is 7; for a top-level message
                    // it is the message's own Id.
                    intent.putExtra("ReplyID", messageId);
                    // The translated reply prefix is joined directly in front of the original
                    // subject, with no separator added.
                    intent.putExtra("Subject", LanguageManager.getInstance().translate("1100446", "YNT:") + message.Subject);
                    intent.putExtra("ProcessID", processId);
                    intent.putExtra("RequestID", requestId);

                    // The request code must match the check in onActivityResult, or the reply's
                    // success would not close this screen.
                    new ActivityLauncher(MessageDetailActivity.this, intent, false, true, AppConstants.MESSAGE_REQUEST_CODE).execute();
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
