/*
 * Handles a link opened from mail. The "params" query value of the incoming URI goes to
 * UserRepository.openFromMail, and the reply decides where the user goes. A delegated item
 * triggers a delegation login, sets delegate state on AuthRepository and opens
 * WorkflowManagementActivity. A non-delegated item opens WorkflowDetailActivity for its process,
 * request and message. A handleResponse status of 1 saves the full link and opens LoginActivity,
 * and any other status shows the invalid-request dialog. A missing intent, link or params value
 * shows that dialog at once, and confirming it finishes the activity.
 */
package com.solrabex.eba.receivers.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.DelegationManager;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.UserRepository;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.DelegationTakenItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.restApi.models.OpenFromMailItem;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.detail.WorkflowDetailActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.google.gson.Gson;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class CustomDeepLinkHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String deepLink = intent.getDataString();
            if (deepLink != null && !TextUtils.isEmpty(deepLink)) {
                Uri data = Uri.parse(deepLink);
                if (data != null) {
                    String param = data.getQueryParameter("params");

                    if (param != null && !TextUtils.isEmpty(param)) {

                        // Since Jelly Bean, Android's getQueryParameter decodes a literal '+' as a
                        // space, so this puts the plus signs back: a value sent as a+b arrives as
                        // "a b" and is restored to "a+b". A space that was really encoded as %20
                        // is turned into '+' as well.
                        param = param.replace(" ", "+");

                        UserRepository.getInstance(this).openFromMail(param, new ProgressCallback<OpenFromMailItem>(this) {
                            @Override
                            public void onFinish() { }

                            @Override
                            public void handleResponse(final Integer status, String errorMessage, boolean isLocalized, DoneCallback doneCallback) {
                                // The branches start an activity or show a dialog, so they are
                                // posted to the UI thread. runOnUiThread runs the block at once if
                                // the callback is already on that thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == 1) {
                                            // The whole original link is stored, not just the
                                            // params value, before LoginActivity starts.
                                            AuthRepository.getInstance(CustomDeepLinkHandler.this).saveDeepLink(deepLink);

                                            Intent loginIntent = new Intent(CustomDeepLinkHandler.this, LoginActivity.class);
                                            new ActivityLauncher(CustomDeepLinkHandler.this, loginIntent, true).execute();

                                        } else {
                                            showInvalidRequestDialog();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final OpenFromMailItem item) {
                                // The Delegated flag from the server picks the route: delegation
                                // login first, or straight to the detail screen.
                                if (item.Delegated) {
                                    DelegationManager.getInstance(CustomDeepLinkHandler.this).loginAsDelegation(item.DelegationID, new ProgressCallback<LoginItem>(CustomDeepLinkHandler.this) {
                                        @Override
                                        public void onFinish() { }

                                        @Override
                                        public void onSuccess(final LoginItem loginItem) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AuthRepository.getInstance(CustomDeepLinkHandler.this);
                                                    // The delegate flag and the token returned by the
                                                    // delegation login are written to AuthRepository's
                                                    // static fields, and the delegation id is persisted,
                                                    // all before the management screen is launched.
                                                    AuthRepository.actingAsDelegate = true;

                                                    AuthRepository.getInstance(CustomDeepLinkHandler.this);
                                                    AuthRepository.cachedToken = loginItem.LoginToken;
                                                    AuthRepository.getInstance(CustomDeepLinkHandler.this).saveDelegationId(item.DelegationID);

                                                    DelegationTakenItem delegationTakenItem = new DelegationTakenItem();
                                                    delegationTakenItem.id = item.DelegationID;
                                                    delegationTakenItem.userID = item.User;
                                                    // The delegation item is built from the mail reply
                                                    // rather than fetched. Its description holds the
                                                    // DelegationFromUser value, and it travels to the
                                                    // next screen as JSON under the
                                                    // "DelegationTakenItem" key.
                                                    delegationTakenItem.description = item.DelegationFromUser;

                                                    Intent managementIntent = new Intent(CustomDeepLinkHandler.this, WorkflowManagementActivity.class);

                                                    managementIntent.putExtra("DelegationTakenItem", new Gson().toJson(delegationTakenItem));
                                                    new ActivityLauncher(CustomDeepLinkHandler.this, managementIntent, true).execute();
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    Intent detailIntent = new Intent(CustomDeepLinkHandler.this, WorkflowDetailActivity.class);
                                    detailIntent.putExtra("ProcessID", item.ProcessID);
                                    detailIntent.putExtra("RequestID", item.RequestID);
                                    detailIntent.putExtra("MessageID", item.MessageID);
                                    // Tab 0 is passed explicitly, so the detail screen always
                                    // opens on its first tab from a mail link.
                                    detailIntent.putExtra("SelectedTab", 0);

                                    new ActivityLauncher(CustomDeepLinkHandler.this, detailIntent, true).execute();
                                }
                            }
                        });

                        // Returning here keeps the fallback dialog below from showing while the
                        // request runs. Every earlier failed check (no intent, no data string, no
                        // parsable URI, empty params) falls through to that dialog instead.
                        return;
                    }
                }
            }
        }

        showInvalidRequestDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Per the Activity API, setVisible overrides a theme whose windowNoDisplay would keep the
        // window hidden. It makes the window visible so the dialogs and any waiting UI can appear
        // while openFromMail is pending.
        setVisible(true);
    }

    /**
     * Shows an error alert titled with the app name. Its confirm button dismisses the alert and
     * calls finish(), the only call to finish in this class.
     */
    private void showInvalidRequestDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.app_name))
                .setContentText("Invalid Request")
                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
