/*
 * Runs the login screen. It fills a server spinner from the saved server list, and picking a
 * server loads that server's login domains and languages, after which the remember-me setting is
 * loaded. The user then signs in with user name and password (plus a second-factor code when the
 * server asks for one) or with a Google account. Repository callbacks post view changes back to
 * the UI thread and refill three shared lists in place, and the three inner adapters render those
 * lists. A failed-login counter held in AppConstants brings up a captcha after three failures for
 * one user name, and a successful login stores the token and opens either a pending deep link or
 * the workflow screen.
 */
package com.solrabex.eba.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.components.eba.EbaCaptchaImageView;
import com.solrabex.eba.components.eba.EbaLocalizationEditText;
import com.solrabex.eba.components.eba.EbaLocalizationSpinner;
import com.solrabex.eba.components.eba.EbaLocalizationTextView;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.receivers.deeplink.CustomDeepLinkHandler;
import com.solrabex.eba.restApi.models.AllClientLanguageItem;
import com.solrabex.eba.restApi.models.AllLoginDomainItem;
import com.solrabex.eba.restApi.models.AllServerLanguagesItem;
import com.solrabex.eba.restApi.models.LoginDomainItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.restApi.models.LoginRememberMeStatus;
import com.solrabex.eba.restApi.models.ServerLanguageItem;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kyleduo.switchbutton.SwitchButton;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code for the Google sign-in intent. onGoogleSignInClick sends it and
     * onActivityResult compares against it, with the Integer unboxed in both places.
     */
    private static final Integer RC_SIGN_IN = 0;

    /**
     * Holds the code typed into the two-factor dialog until loginWithTwoFactor sends it. Because
     * the field is static, every instance of this activity in the process shares it.
     */
    private static String twoFactorCode = "";
    /**
     * Holds the MFA parameters from the first login response, which loginWithTwoFactor sends back.
     * The field is only overwritten when the response carries a non-null value, so a value from an
     * earlier attempt can remain.
     */
    private static String mfaParams = "";

    /**
     * Built in initViews. It supplies the sign-in intent, and it signs out after a failed
     * server-side Google login.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Set by handleGoogleSignInResult just before loginWithGoogle reads its ID token and email. It
     * stays null until a sign-in succeeds.
     */
    private GoogleSignInAccount googleAccount;

    private ImageView refreshButton;
    private EbaCaptchaImageView captchaImageView;
    private EbaLocalizationEditText captchaInput;
    private EbaLocalizationEditText userNameInput;
    private EbaLocalizationEditText passwordInput;
    private EbaLocalizationTextView rememberMeLabel;
    private FancyButton loginButton;
    private FancyButton googleSignInButton;
    private FancyButton settingsButton;
    private SwitchButton rememberMeSwitch;
    private LinearLayout rememberMeContainer;
    private LinearLayout captchaContainer;
    private EbaLocalizationSpinner languageSpinner;
    private EbaLocalizationSpinner serverSpinner;
    private EbaLocalizationSpinner domainSpinner;

    private ServerAdapter serverAdapter;
    private LanguageAdapter languageAdapter;
    private DomainAdapter domainAdapter;

    /**
     * A single reused entry with an empty Name that stands for "no language chosen". onLoginClick
     * and the language listener both treat an empty Name as "nothing selected".
     */
    private final ServerLanguageItem placeholderLanguage = new ServerLanguageItem();
    /**
     * Along with serverItems and domainItems, this list is the same object its adapter holds. It
     * is therefore refilled in place with clear/addAll followed by notifyDataSetChanged, and never
     * replaced.
     */
    private final List<ServerLanguageItem> languageItems = new ArrayList<>();
    private final List<StringPair> serverItems = new ArrayList<>();
    private final List<LoginDomainItem> domainItems = new ArrayList<>();

    /**
     * Boxed flag, updated only when the login response carries a non-null value. Without one, the
     * value from a previous attempt on this activity decides whether the code dialog appears.
     */
    private Boolean twoFactorEnabled = false;
    /**
     * True for two seconds after the first back press. A second press inside that window leaves
     * for the home screen.
     */
    private boolean backPressedOnce = false;

    /**
     * Posted with a 2000 ms delay by onBackPressed, which closes the double-press window.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Confirm handler of the "no servers" dialog in onResume. It dismisses the dialog and opens
     * the server definition screen, passing AppConstants.STATE_8, the same value onActivityResult
     * checks before it reloads the server list.
     */
    private void openServerDefinition(final SweetAlertDialog pDialog) {
        pDialog.dismiss();
        Intent mIntent = new Intent(LoginActivity.this, LoginServerDefinitionActivity.class);
        new ActivityLauncher(LoginActivity.this, mIntent, false, true, AppConstants.STATE_8).execute();
    }

    /**
     * Asks the current server for its login domains and does nothing when no server address is
     * saved, for example while the empty placeholder server is selected. A progress dialog is
     * shown here and dismissed in onFinish. On success the list is either emptied and hidden or
     * replaced with the server's domains, and then the saved domain is reselected. On error the
     * saved domain is forgotten and the spinner is hidden.
     */
    private void loadLoginDomains() {
        String serverAddress = AuthRepository.getInstance(LoginActivity.this).getServerAddress();
        if (!TextUtils.isEmpty(serverAddress)) {
            AppHelper.getInstance(LoginActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
            AuthRepository.getInstance(LoginActivity.this).fetchLoginDomains(new ProgressCallback<AllLoginDomainItem>(LoginActivity.this) {
                @Override
                public void onSuccess(final AllLoginDomainItem pData) {
                    // The body touches adapters and views, so it runs on the UI thread.
                    runOnUiThread(()->{
                        // The server hides domains. With the list emptied, login() finds no
                        // selected item and sends an empty domain.
                        if(!pData.DomainVisible) {
                            domainItems.clear();
                            AuthRepository.getInstance(LoginActivity.this).saveDomain(null);
                            domainSpinner.setVisibility(View.GONE);
                        }else {
                            domainItems.clear();
                            domainItems.addAll(pData.Domains);
                            // Visible domains replace the previous contents, and the spinner
                            // becomes clickable.
                            domainSpinner.setClickable(true);
                            domainSpinner.setVisibility(View.VISIBLE);
                        }

                        // Required after any change to domainItems, because the adapter renders
                        // that list directly.
                        domainAdapter.notifyDataSetChanged();

                        // Finds the index of the saved domain by Value. For example, with saved
                        // Value "B" and items A, B, C, the loop breaks at index 1 and the spinner
                        // selects 1. If nothing matches, the counter ends at 3, which equals the
                        // size.
                        int selection = -1;
                        LoginDomainItem domain = AuthRepository.getInstance(LoginActivity.this).getDomain();
                        if (domain != null) {
                            selection = 0;
                            for (LoginDomainItem item : domainItems) {
                                if ((item.Value.equals(domain.Value)) && (item.Value.equals(domain.Value))) {
                                    break;
                                }

                                selection++;
                            }

                            // no matching entry
                            if (selection == domainItems.size()) {
                                selection = -1;
                            }
                        }

                        // A result of -1 (no saved domain or no match) leaves the spinner on its
                        // current position.
                        if (selection != -1) {
                            domainSpinner.setSelection(selection);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // Runs on both success and failure, so the progress dialog opened above always
                    // closes.
                    runOnUiThread(() -> AppHelper.getInstance(LoginActivity.this).dismissProgress());
                }

                @Override
                public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                    runOnUiThread(() -> {
                        AuthRepository.getInstance(LoginActivity.this).saveDomain(null);
                        domainSpinner.setVisibility(View.GONE);
                    });
                }
            });
        }
    }

    /**
     * Loads the current server's languages, then restores the saved choice and chains into
     * loadRememberMeStatus. It does nothing without a server address. An empty result falls back
     * to the locale-based default language and the non-clickable placeholder, while a non-empty
     * result replaces languageItems. A failed request takes the same fallback after
     * super.handleResponse runs.
     */
    private void loadServerLanguages() {
        String serverAddress = AuthRepository.getInstance(LoginActivity.this).getServerAddress();
        if (!TextUtils.isEmpty(serverAddress)) {
            AppHelper.getInstance(LoginActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
            LanguageManager.getInstanceWithContext(LoginActivity.this).fetchServerLanguages(new ProgressCallback<AllServerLanguagesItem>(LoginActivity.this) {
                @Override
                public void onSuccess(final AllServerLanguagesItem pData) {
                    runOnUiThread(() -> {
                        // The server sent no languages. The saved choice is cleared first, so
                        // loadDefaultLanguage picks one from the device locale.
                        if (pData.Languages.size() < 1) {
                            LanguageManager.getInstanceWithContext(LoginActivity.this).saveLanguage(null);
                            loadDefaultLanguage();
                            setPlaceholderLanguage();
                            updateLocalizedTexts();
                        } else {
                            languageItems.clear();
                            languageItems.addAll(pData.Languages);
                            languageSpinner.setClickable(true);
                        }

                        // Needed in both branches, because either one may have changed
                        // languageItems.
                        languageAdapter.notifyDataSetChanged();

                        // Read after the fallback above, so in the empty case this is the locale
                        // default that was just saved.
                        ServerLanguageItem language = LanguageManager.getInstance().getLanguage();
                        // Index 0 exists in both branches: the placeholder when the server sent
                        // nothing, otherwise the server's first language. Its VersionCode is what
                        // gets stored.
                        AuthRepository.getInstance(getApplicationContext()).saveVersionCode(languageAdapter.items.get(0).VersionCode);
                        LanguageManager.getInstance().saveLanguages(languageItems);
                        // Same search as for domains, keyed on Name. Reaching languageItems.size()
                        // means no match, and no selection is made.
                        int selection = -1;
                        if (language != null) {
                            selection = 0;
                            for (ServerLanguageItem item : languageItems) {
                                if ((item.Name.equals(language.Name))&&(item.Name.equals(language.Name))) {
                                    break;
                                }

                                selection++;
                            }

                            // no matching entry
                            if (selection == languageItems.size()) {
                                selection = -1;
                            }
                        }

                        if (selection != -1) {
                            languageSpinner.setSelection(selection);
                        }

                        // Reached only on success. A failed language request never asks for the
                        // remember-me setting.
                        loadRememberMeStatus();
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(() -> AppHelper.getInstance(LoginActivity.this).dismissProgress());
                }

                @Override
                public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                    // Runs the base error handling first, then resets to the default language and
                    // the placeholder list so the spinner never keeps entries from a previous
                    // server.
                    super.handleResponse(pStatusCode, pMessage, pIsException, pDoneCallback);

                    runOnUiThread(() -> {
                        LanguageManager.getInstanceWithContext(LoginActivity.this).saveLanguage(null);
                        loadDefaultLanguage();
                        setPlaceholderLanguage();
                        languageAdapter.notifyDataSetChanged();
                        updateLocalizedTexts();
                    });
                }
            });
        }
    }

    /**
     * Asks the server whether remember-me may be offered. It is skipped without a server address.
     * If the server says no, the row is hidden and the stored flag is cleared, so an earlier
     * choice cannot carry over. If the request fails, the row is shown anyway.
     */
    private void loadRememberMeStatus() {
        String mServerAddress = AuthRepository.getInstance(LoginActivity.this).getServerAddress();
        if (!TextUtils.isEmpty(mServerAddress)) {
            AppHelper.getInstance(LoginActivity.this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
            AuthRepository.getInstance(LoginActivity.this).fetchRememberMeStatus(new ProgressCallback<LoginRememberMeStatus>(LoginActivity.this) {
                @Override
                public void onSuccess(final LoginRememberMeStatus pData) {
                    runOnUiThread(() -> {
                        if (pData.ShowRememberMe) {
                            showRememberMe();
                        } else {
                            rememberMeContainer.setVisibility(View.GONE);
                            // Clears the stored preference while the switch is hidden, because the
                            // user cannot change it from this screen.
                            AuthRepository.getInstance(LoginActivity.this).saveRememberMe(false);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(() -> AppHelper.getInstance(LoginActivity.this).dismissProgress());
                }

                @Override
                public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                    super.handleResponse(pStatusCode, pMessage, pIsException, pDoneCallback);
                    // On failure the row is still shown, with the switch set to the stored value.
                    runOnUiThread(() -> showRememberMe());
                }
            });
        }
    }

    /**
     * Rebuilds the server spinner from the repository's saved list. A null list leaves serverItems
     * as it was. When no servers exist, a placeholder entry with an empty address is shown and the
     * spinner is locked. A new adapter is created on each call, and the saved alias is reselected
     * by matching both address and label.
     */
    private void loadServers() {
        List<StringPair> mItems = AuthRepository.getInstance(LoginActivity.this).getServerList();
        if (mItems != null) {
            serverItems.clear();
            serverItems.addAll(mItems);
        }

        // The placeholder's address (first) is empty. Selecting it saves an empty server address,
        // so the domain and language loads skip, and onLoginClick sends the user to the server
        // list.
        StringPair placeholderServer = new StringPair();
        placeholderServer.second = LanguageManager.getInstance().translate("1100440", "sunucu_seciniz");
        placeholderServer.first = "";

        if (serverItems.size() < 1) {
            // With no servers, any previously saved address is cleared so later requests are
            // skipped.
            AuthRepository.getInstance(LoginActivity.this).saveServerAddress("");
            serverItems.add(placeholderServer);
            serverSpinner.setClickable(false);
        } else {
            // Real servers exist, so the placeholder is passed to removeServer before the spinner
            // is made clickable.
            AuthRepository.getInstance(LoginActivity.this).removeServer(placeholderServer);
            serverSpinner.setClickable(true);
        }

        // Created again on every call, even when it is reloaded after the settings screen returns.
        // It is bound to the shared serverItems list.
        serverAdapter = new ServerAdapter(LoginActivity.this, R.layout._view_login_server_spinner_item, serverItems);
        serverSpinner.setPrompt(LanguageManager.getInstance().translate("1100440", "sunucu_seciniz"));
        serverSpinner.setAdapter(serverAdapter);

        // Selects the saved alias only when both address and label match. For example, a server
        // that was renamed in settings but still has the same address is not reselected.
        int selection = -1;
        StringPair server = AuthRepository.getInstance(LoginActivity.this).getServerAlias();
        if (server != null) {
            selection = 0;
            for (StringPair item : serverItems) {
                if ((item.first.equals(server.first))&&(item.second.equals(server.second))) {
                    break;
                }

                selection++;
            }

            // no matching entry
            if (selection == serverItems.size()) {
                selection = -1;
            }
        }

        if (selection != -1) {
            serverSpinner.setSelection(selection);
        }
    }

    /**
     * Re-applies every visible label, hint and spinner prompt through LanguageManager.translate.
     * Call it after the current language changes so the screen follows the new choice.
     */
    private void updateLocalizedTexts() {
        rememberMeLabel.setText(LanguageManager.getInstance().translate("1700004", "remember_me"));
        userNameInput.setHint(LanguageManager.getInstance().translate("1100409", "username"));
        passwordInput.setHint(LanguageManager.getInstance().translate("1100410", "password"));
        loginButton.setText(LanguageManager.getInstance().translate("1700005", "login"));
        googleSignInButton.setText(LanguageManager.getInstance().translate("1700155", "google_ile_giris"));
        languageSpinner.setPrompt(LanguageManager.getInstance().translate("1100417", "dil_seciniz"));
        serverSpinner.setPrompt(LanguageManager.getInstance().translate("1100440", "sunucu_seciniz"));
        domainSpinner.setPrompt(LanguageManager.getInstance().translate("1700457", "domain"));
        captchaInput.setHint(LanguageManager.getInstance().translate("1700144", "resimdeki_karakterleri_giriniz"));
    }

    /**
     * Replaces the language list with the single placeholder and locks the spinner, so no empty
     * list can be opened. The same placeholderLanguage object is reused, and its Description is
     * re-translated on each call.
     */
    private void setPlaceholderLanguage() {
        languageItems.clear();
        placeholderLanguage.Name = "";
        placeholderLanguage.Description = LanguageManager.getInstance().translate("1100417", "dil_seciniz");
        languageItems.add(placeholderLanguage);
        languageSpinner.setClickable(false);
        languageSpinner.setPrompt(LanguageManager.getInstance().translate("1100417", "dil_seciniz"));
    }

    /**
     * Shows the remember-me row and sets the switch from the stored flag, so a previous choice is
     * visible again.
     */
    private void showRememberMe() {
        rememberMeContainer.setVisibility(View.VISIBLE);
        rememberMeSwitch.setChecked(AuthRepository.getInstance(LoginActivity.this).isRememberMe());
    }

    /**
     * Sends the Google ID token, the email and the lower-cased current language name to the
     * server. It expects googleAccount to be set and LanguageManager to have a current language.
     * Success stores the token and the logged-in and Google-login flags, then routes to a pending
     * deep link or to the workflow screen and finishes this activity.
     */
    private void loginWithGoogle() {
        AppHelper.getInstance(LoginActivity.this).showProgress(LanguageManager.getInstance().translate("1100368", "giris_yapiliyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyiniz"));
        String language = LanguageManager.getInstance().getLanguage().Name.toLowerCase();
        AuthRepository.getInstance(LoginActivity.this).googleLogin(googleAccount.getIdToken(), googleAccount.getEmail(), language, new ProgressCallback<LoginItem>(LoginActivity.this) {
            @Override
            public void onSuccess(final LoginItem pData) {
                AuthRepository.getInstance(LoginActivity.this).saveToken(pData.LoginToken);
                AuthRepository.getInstance(LoginActivity.this).saveLoggedIn(true);
                AuthRepository.getInstance(LoginActivity.this).saveGoogleLogin(true);
                // A deep link saved before login takes priority over the default workflow screen.
                String mActivityName = AuthRepository.getInstance(LoginActivity.this).getDeepLink();
                if (!TextUtils.isEmpty(mActivityName)) {
                    Intent mIntent = new Intent(LoginActivity.this, CustomDeepLinkHandler.class);
                    mIntent.setData(Uri.parse(mActivityName));
                    new ActivityLauncher(LoginActivity.this, mIntent, true).execute();
                    // Cleared after launching, so the same link is not opened again on the next
                    // login.
                    AuthRepository.getInstance(LoginActivity.this).saveDeepLink("");

                } else {
                    Intent mIntent = new Intent(LoginActivity.this, WorkflowManagementActivity.class);
                    new ActivityLauncher(LoginActivity.this, mIntent, false).execute();

                }
                AppHelper.getInstance(LoginActivity.this).dismissProgress();
                // Finishing after the launch removes the login screen from the back stack.
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }

            @Override
            public void onFinish() {
                runOnUiThread(() -> AppHelper.getInstance(LoginActivity.this).dismissProgress());
            }

            @Override
            public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                // On a server-side failure the message is shown and the Google client signs out,
                // so the next button tap starts a fresh account choice.
                AppHelper.getInstance(LoginActivity.this).showAlert(LanguageManager.getInstance().translate("1701152", "hata"), pMessage);
                googleSignInClient.signOut();
            }
        });
    }

    /**
     * Password login. It reads the selected domain (an empty string if none), the user name, the
     * password and the lower-cased language name, and sends them to the repository. The token is
     * stored at once. If the response turns on two-factor, a non-cancelable code dialog hands over
     * to loginWithTwoFactor. Otherwise client languages are fetched, and only when that fetch
     * succeeds are credentials and flags saved and the next screen opened.
     */
    private void login() {
        AppHelper.getInstance(LoginActivity.this).showProgress(LanguageManager.getInstance().translate("1100368", "giris_yapiliyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyiniz"));
        String domain = "";
        // getSelectedItem returns null when the domain list is empty or hidden, which leaves the
        // domain empty.
        if (domainSpinner != null) {
            LoginDomainItem item = (LoginDomainItem) domainSpinner.getSelectedItem();
            if (item != null) {
                domain = item.Value;
            }
        }

        String username = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String language = LanguageManager.getInstance().getLanguage().Name.toLowerCase();

        AuthRepository.getInstance(LoginActivity.this).login(username, password, language, domain, new ProgressCallback<LoginItem>(LoginActivity.this) {
            @Override
            public void onSuccess(final LoginItem pData) {
                AuthRepository.getInstance(LoginActivity.this).saveToken(pData.LoginToken);
                // The Boolean can be null. Only a non-null value overwrites the activity's
                // twoFactorEnabled.
                Boolean twoFactorEnabledField = pData.LoginToken.twoFactorAuthenticationEnabledField;

                if (twoFactorEnabledField != null) {
                    twoFactorEnabled = twoFactorEnabledField;
                }

                String mfaParamsField = pData.LoginToken.mFAParamsField;
                if (mfaParamsField != null) {
                    mfaParams = mfaParamsField;
                }

                if (twoFactorEnabled) {
                    // The dialog needs the UI thread. The progress dialog is closed first so it
                    // does not cover the code prompt.
                    runOnUiThread(() -> {
                        AppHelper.getInstance(LoginActivity.this).dismissProgress();
                        // The remember-me choice is saved here, before the second factor is
                        // checked.
                        if (rememberMeSwitch.isChecked()) {
                            AuthRepository.getInstance(LoginActivity.this).saveRememberMe(true);
                        }

                        // Cancelable(false) keeps the dialog open on outside taps or back, so it
                        // closes only through its two buttons. The input uses a password type, so
                        // the code is masked.
                        new MaterialDialog.Builder(LoginActivity.this)
                                .title(LanguageManager.getInstance().translate("1700146", "twofactor"))
                                .theme(Theme.LIGHT)
                                .content(LanguageManager.getInstance().translate("1700145", "2facode"))
                                .positiveText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                .negativeText(LanguageManager.getInstance().translate("1701236", "iptal"))
                                .cancelable(false)
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .onNegative((dialog, which) -> dialog.dismiss())
                                .input("", "", (dialog, input) -> {
                                    // The input callback runs on the positive button. The code is
                                    // kept in the static field that loginWithTwoFactor reads.
                                    twoFactorCode = input.toString();
                                    loginWithTwoFactor();
                                })
                                .show();
                    });
                } else {
                    // Without two-factor, client languages are fetched before leaving the screen.
                    // The login only completes inside this fetch's onSuccess.
                    LanguageManager.getInstance().fetchClientLanguages(new ProgressCallback<AllClientLanguageItem>(LoginActivity.this) {
                        @Override
                        public void onSuccess(AllClientLanguageItem pData) {
                            // A complete login resets the failure counter, so the captcha is no
                            // longer required on the next attempt.
                            AppConstants.failedLoginCount = 0;
                            if (rememberMeSwitch.isChecked()) {
                                AuthRepository.getInstance(LoginActivity.this).saveRememberMe(true);
                            }

                            // Stored so that initViews fills both fields on the next visit to this
                            // screen.
                            AuthRepository.getInstance(LoginActivity.this).saveUsername(userNameInput.getText().toString());
                            AuthRepository.getInstance(LoginActivity.this).savePassword(passwordInput.getText().toString());
                            AuthRepository.getInstance(LoginActivity.this).saveLoggedIn(true);
                            String mActivityName = AuthRepository.getInstance(LoginActivity.this).getDeepLink();

                            if (!TextUtils.isEmpty(mActivityName)) {
                                Intent mIntent = new Intent(LoginActivity.this, CustomDeepLinkHandler.class);
                                mIntent.setData(Uri.parse(mActivityName));
                                new ActivityLauncher(LoginActivity.this, mIntent, true).execute();
                                AuthRepository.getInstance(LoginActivity.this).saveDeepLink("");

                            } else {
                                Intent mIntent = new Intent(LoginActivity.this, WorkflowManagementActivity.class);
                                new ActivityLauncher(LoginActivity.this, mIntent, false).execute();

                            }
                            AppHelper.getInstance(LoginActivity.this).dismissProgress();
                            finish();
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(() -> AppHelper.getInstance(LoginActivity.this).dismissProgress());
                        }

                        @Override
                        public void handleResponse(final Integer pStatusCode, final String pMessage, final boolean pIsException, DoneCallback pDoneCallback) {
                            super.handleResponse(pStatusCode, pMessage, pIsException, pDoneCallback);

                            // If the client language fetch fails, the repository logs out,
                            // dropping the token saved earlier in this flow.
                            AuthRepository.getInstance(LoginActivity.this).logout();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                runOnUiThread(() ->AppHelper.getInstance(LoginActivity.this).dismissProgress());
            }

            @Override
            public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                // failed attempts are counted per user name; from the third one on the captcha is shown
                if (TextUtils.isEmpty(String.valueOf(AppConstants.failedLoginUserName)) || (!String.valueOf(AppConstants.failedLoginUserName).equals(String.valueOf(userNameInput.getText())))) {
                    AppConstants.failedLoginUserName = String.valueOf(userNameInput.getText());
                    AppConstants.failedLoginCount = 0;
                }

                // After the reset above this holds, so every failure increments the counter.
                if (String.valueOf(AppConstants.failedLoginUserName).equals(String.valueOf(userNameInput.getText()))) {
                    AppConstants.failedLoginCount = AppConstants.failedLoginCount + 1;
                    if (AppConstants.failedLoginCount >= 3) {
                        runOnUiThread(() -> {
                            // Exactly 3 means the threshold was just reached. This is the only
                            // time the captcha row is revealed.
                            if (AppConstants.failedLoginCount == 3) {
                                AppHelper.getInstance(LoginActivity.this).dismissProgress();
                                captchaContainer.setVisibility(View.VISIBLE);
                                passwordInput.setText("");
                                captchaImageView.regenerate();
                            }
                            // From the fourth failure on, the message appears only when the typed
                            // captcha equals the current code. The password and captcha are then
                            // cleared and a new image is drawn, so each retry needs a fresh
                            // captcha.
                            if (!TextUtils.isEmpty(captchaInput.getText().toString()) && (captchaInput.getText().toString().equals(captchaImageView.getCaptchaCode()))) {
                                AppHelper.getInstance(LoginActivity.this).showAlert(LanguageManager.getInstance().translate("1701152", "hata"), pMessage);
                                passwordInput.setText("");
                                captchaImageView.regenerate();
                                captchaInput.setText("");
                            }
                        });
                    } else {
                        // The first and second failures show the server message with no captcha.
                        AppHelper.getInstance(LoginActivity.this).showAlert(LanguageManager.getInstance().translate("1701152", "hata"), pMessage);
                    }
                }
            }
        });
    }

    /**
     * Second step of a two-factor login. It sends the user name, the password, the mfaParams from
     * the first response, the language, the code typed in the dialog and the selected domain.
     * Success mirrors the plain login, skips the client language fetch and also sets the
     * two-factor flag. Failure shows a warning whose confirm button calls login() again, which
     * repeats the password step and shows the code dialog again.
     */
    private void loginWithTwoFactor() {
        String domain = "";
        if (domainSpinner != null) {
            LoginDomainItem item = (LoginDomainItem) domainSpinner.getSelectedItem();
            if (item != null) {
                domain = item.Value;
            }
        }

        AuthRepository.getInstance(LoginActivity.this).twoFactorLogin(userNameInput.getText().toString(), passwordInput.getText().toString(), mfaParams, LanguageManager.getInstance().getLanguage().Name.toLowerCase(), twoFactorCode, domain, new ProgressCallback<LoginItem>(LoginActivity.this) {
            @Override
            public void onSuccess(final LoginItem pData) {
                AuthRepository.getInstance(LoginActivity.this).saveToken(pData.LoginToken);
                // A successful second step also clears the failed-login count.
                AppConstants.failedLoginCount = 0;
                AuthRepository.getInstance(LoginActivity.this).saveTwoFactor(true);
                if (rememberMeSwitch.isChecked()) {
                    AuthRepository.getInstance(LoginActivity.this).saveRememberMe(true);
                }

                AuthRepository.getInstance(LoginActivity.this).saveUsername(userNameInput.getText().toString());
                AuthRepository.getInstance(LoginActivity.this).savePassword(passwordInput.getText().toString());
                AuthRepository.getInstance(LoginActivity.this).saveLoggedIn(true);
                String mActivityName = AuthRepository.getInstance(LoginActivity.this).getDeepLink();


                if (!TextUtils.isEmpty(mActivityName)) {
                    Intent mIntent = new Intent(LoginActivity.this, CustomDeepLinkHandler.class);
                    mIntent.setData(Uri.parse(mActivityName));
                    new ActivityLauncher(LoginActivity.this, mIntent, true).execute();
                    AuthRepository.getInstance(LoginActivity.this).saveDeepLink("");

                } else {
                    Intent mIntent = new Intent(LoginActivity.this, WorkflowManagementActivity.class);
                    new ActivityLauncher(LoginActivity.this, mIntent, false).execute();

                }
                AppHelper.getInstance(LoginActivity.this).dismissProgress();
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void handleResponse(final Integer pStatusCode, final String pMessage, boolean pIsException, final DoneCallback pDoneCallback) {
                runOnUiThread(() -> new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(LanguageManager.getInstance().translate("1701152", "hata"))
                        .setContentText(pMessage)
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(dialog -> {
                            dialog.dismissWithAnimation();
                            // Retrying goes through login() rather than asking for the code
                            // directly, so the password step and its response are repeated first.
                            login();
                        }).show());
            }
        });
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and its message is
     * shown. On success the account is stored and sent to the server.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            googleAccount = completedTask.getResult(ApiException.class);
            loginWithGoogle();
        } catch (ApiException e) {
            AppHelper.getInstance(LoginActivity.this).showAlert(LanguageManager.getInstance().translate("1701152", "hata"), e.getMessage());
        }
    }

    /**
     * The adapter must exist before loadLoginDomains, because that request's callbacks call
     * domainAdapter.notifyDataSetChanged. onCreate keeps this order.
     */
    private void setupDomainSpinner() {
        domainAdapter = new DomainAdapter(LoginActivity.this, R.layout._view_login_domain_spinner_item, domainItems);
        domainSpinner.setPrompt(LanguageManager.getInstance().translate("1700457", "domain"));
        domainSpinner.setAdapter(domainAdapter);
    }

    /**
     * Starts with the placeholder so the spinner has an entry until the server's languages arrive.
     * It must run before loadServerLanguages, whose callbacks use languageAdapter.
     */
    private void setupLanguageSpinner() {
        setPlaceholderLanguage();

        languageAdapter = new LanguageAdapter(LoginActivity.this, R.layout._view_login_language_spinner_item, languageItems);
        languageSpinner.setPrompt(LanguageManager.getInstance().translate("1100417", "dil_seciniz"));
        languageSpinner.setAdapter(languageAdapter);
    }

    /**
     * Makes sure a current language exists. When none is saved, it chooses by device locale: "tr"
     * or "tr_tr" gives "Turkish", and any other code falls through the default label into the "en"
     * case and gives "English", so "de" also yields "English". An existing choice is saved and
     * applied again. Labels are refreshed either way.
     */
    private void loadDefaultLanguage() {
        ServerLanguageItem language = LanguageManager.getInstance().getLanguage();
        String languageCode;

        if (language == null) {
            ServerLanguageItem defaultLanguage = new ServerLanguageItem();
            switch (Locale.getDefault().getLanguage()) {
                default:
                case "en":
                    languageCode = "English";
                    break;
                case "tr":
                case "tr_tr":
                    languageCode = "Turkish";
                    break;
            }

            defaultLanguage.Name = languageCode;
            LanguageManager.getInstance().saveLanguage(defaultLanguage);
            LanguageManager.getInstance().setLanguage(defaultLanguage.Name);
        } else {
            LanguageManager.getInstance().saveLanguage(language);
            LanguageManager.getInstance().setLanguage(language.Name);
        }

        updateLocalizedTexts();
    }

    /**
     * Looks up the views and attaches listeners. The selection listeners are attached through
     * post, so they arrive only after onCreate returns, and setSelection calls made during
     * onCreate happen before any listener exists.
     */
    private void initViews() {
        refreshButton = findViewById(R.id.refreshButton);
        captchaInput = findViewById(R.id.captchaInput);
        captchaImageView = findViewById(R.id.captchaImageView);
        captchaImageView.setCaptchaType(3);
        captchaImageView.setIsDotNeeded(true);
        refreshButton.setOnClickListener(this::onRefreshCaptchaClick);
        rememberMeContainer = findViewById(R.id.RememberMeContainer);
        domainSpinner = findViewById(R.id.CmbDomains);
        serverSpinner = findViewById(R.id.CmbServers);
        languageSpinner = findViewById(R.id.CmbLanguage);

        serverSpinner.post(this::setupServerSpinnerListener);
        domainSpinner.post(this::setupDomainSpinnerListener);
        languageSpinner.post(this::setupLanguageSpinnerListener);

        // These touch handlers return false, so the spinner still handles the touch and opens its
        // list.
        domainSpinner.setOnTouchListener(this::onDomainTouch);
        serverSpinner.setOnTouchListener(this::onServerTouch);
        languageSpinner.setOnTouchListener(this::onLanguageTouch);

        userNameInput = findViewById(R.id.TxtUserName);
        passwordInput = findViewById(R.id.TxtPassword);
        rememberMeLabel = findViewById(R.id.LblRememberMe);
        rememberMeSwitch = findViewById(R.id.ChkRememberMe);
        captchaContainer = findViewById(R.id.CaptchaContainer);

        // Fills in the credentials saved by the last successful password login.
        userNameInput.setText(AuthRepository.getInstance(LoginActivity.this).getUsername());
        userNameInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setText(AuthRepository.getInstance(LoginActivity.this).getPassword());
        passwordInput.setTypeface(Typeface.DEFAULT);


        loginButton = findViewById(R.id.ButtonLogin);
        loginButton.setOnClickListener(this::onLoginClick);
        googleSignInButton = findViewById(R.id.ButtonGoogleSignIn);

        // Requests an ID token and the email address, the two values loginWithGoogle sends to the
        // server.
        googleSignInClient = GoogleSignIn.getClient(LoginActivity.this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("<GOOGLE_WEB_CLIENT_ID>")
                .requestEmail()
                .build());
        googleSignInButton.setOnClickListener(this::onGoogleSignInClick);

        settingsButton = findViewById(R.id.ButtonSetting);
        settingsButton.setOnClickListener(this::onSettingsClick);
    }

    /**
     * Draws a new captcha, which changes the code that typed input is compared against.
     */
    private void onRefreshCaptchaClick(View pClick) {
        captchaImageView.regenerate();
    }

    /**
     * A chosen server saves its alias and its address (first), then reloads that server's domains
     * and languages. With the placeholder, the empty address makes both loads return without a
     * request.
     */
    private void setupServerSpinnerListener() {
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringPair item = serverAdapter.getItem(position);
                if (item != null) {
                    AuthRepository.getInstance(LoginActivity.this).saveServerAlias(item);
                    AuthRepository.getInstance(LoginActivity.this).saveServerAddress(item.first);
                    loadLoginDomains();
                    loadServerLanguages();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Validates in a fixed order: language, server address present, address a valid URL, user
     * name, password, and then the captcha once three failures have been counted. The first
     * failing check shows a dialog and returns. login() runs only when every check passes. A
     * NumberFormatException shows a version warning, and any other exception is shown as a
     * connection error.
     */
    private void onLoginClick(View pClick) {
        try {
            String serverAddress = AuthRepository.getInstance(LoginActivity.this).getServerAddress();
            // Until a server's languages load, the selected item is the placeholder with an empty
            // Name, which the check below rejects.
            String language = ((ServerLanguageItem) languageSpinner.getSelectedItem()).Name;
            if (TextUtils.isEmpty(language)) {
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1100375", "lutfen_tum_alanlar_eksiksiz_doldurunuz"))
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
                return;
            }

            // An empty address (no server, or the placeholder) leads to the server list through
            // the dialog's confirm button.
            if (TextUtils.isEmpty(serverAddress)) {
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1100374", "baglanti_ayarlariniz_yapimamamis_ayarlar_sayfasina_yonlendiriliyorsunuz"))
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(this::openServerListFromDialog).show();
                return;
            }

            // URLUtil.isValidUrl requires a recognised scheme prefix, so an address saved as a
            // bare host name is sent to the server list instead.
            if (!URLUtil.isValidUrl(serverAddress)) {
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1100374", "baglanti_ayarlariniz_yapimamamis_ayarlar_sayfasina_yonlendiriliyorsunuz"))
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(this::openServerListAfterInvalidUrl)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(userNameInput.getText())) {
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1100381", "kullanici_adi_alani_zorunludur"))
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(passwordInput.getText())) {
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                        .setContentText(LanguageManager.getInstance().translate("1100382", "sifre_alani_zorunludur"))
                        .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
                return;
            }

            // The counter is global rather than per name, so after user A's third failure a login
            // as user B still needs the captcha until B's own failure resets the count.
            if (AppConstants.failedLoginCount >= 3) {
                if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                    if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                                .setContentText(LanguageManager.getInstance().translate("1700142", "captha_alani_bos_gecilemez"))
                                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                        return;
                    }
                    return;
                }
                // A wrong captcha draws a new image and clears the input, so the next attempt must
                // match the new code.
                if (!captchaInput.getText().toString().equals(captchaImageView.getCaptchaCode())) {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(LanguageManager.getInstance().translate("1701152", "hata"))
                            .setContentText(LanguageManager.getInstance().translate("1700143", "gecersiz_captcha"))
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                            .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                            .show();
                    captchaImageView.regenerate();
                    captchaInput.setText("");
                    return;
                }
            }

            login();

        } catch (NumberFormatException e) {
            AppHelper.getInstance(LoginActivity.this).dismissProgress();
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                    .setContentText(LanguageManager.getInstance().translate("1700153", "versiyon_bilgisi"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                    .show();
        } catch (Exception e) {
            AppHelper.getInstance(LoginActivity.this).dismissProgress();
            AppHelper.getInstance(LoginActivity.this).showAlert(LanguageManager.getInstance().translate("1100393", "baglanti_hatasi"), e.getMessage());
        }
    }

    private void onGoogleSignInClick(View pClick) {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void onSettingsClick(View pClick) {
        // Launched with AppConstants.STATE_8 so that a RESULT_OK return reloads the server list.
        Intent mIntent = new Intent(LoginActivity.this, LoginServerListActivity.class);
        new ActivityLauncher(LoginActivity.this, mIntent, false, true, AppConstants.STATE_8).execute();
    }

    /**
     * Stores the chosen domain and refreshes the texts. login() itself reads the spinner's
     * selected item rather than the stored domain.
     */
    private void setupDomainSpinnerListener() {
        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LoginDomainItem item = domainAdapter.getItem(position);
                if (item != null) {
                    AuthRepository.getInstance(LoginActivity.this).saveDomain(item);
                    updateLocalizedTexts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Ignores the placeholder (empty Name). A real language becomes current and the whole screen
     * is re-translated.
     */
    private void setupLanguageSpinnerListener() {
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ServerLanguageItem item = languageAdapter.getItem(position);
                if (item != null && !TextUtils.isEmpty(item.Name)) {
                    LanguageManager.getInstance().saveLanguage(item);
                    LanguageManager.getInstance().setLanguage(item.Name);
                    updateLocalizedTexts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Each spinner's touch handler moves focus and hides the soft keyboard, so the dropdown is not
     * covered.
     */
    private boolean onDomainTouch(View pTouch, MotionEvent pEvent) {
        domainSpinner.requestFocus();
        AppHelper.getInstance(LoginActivity.this).hideKeyboard();
        return false;
    }

    private boolean onServerTouch(View pTouch, MotionEvent pEvent) {
        serverSpinner.requestFocus();
        AppHelper.getInstance(LoginActivity.this).hideKeyboard();
        return false;
    }

    private boolean onLanguageTouch(View pTouch, MotionEvent pEvent) {
        languageSpinner.requestFocus();
        AppHelper.getInstance(LoginActivity.this).hideKeyboard();
        return false;
    }

    /**
     * The validation dialogs open the server list through the three-argument ActivityLauncher
     * form, without the STATE_8 value that onActivityResult checks.
     */
    private void openServerListFromDialog(final SweetAlertDialog pDialog) {
        pDialog.dismissWithAnimation();
        Intent mIntent = new Intent(LoginActivity.this, LoginServerListActivity.class);
        new ActivityLauncher(LoginActivity.this, mIntent, false).execute();
    }

    private void openServerListAfterInvalidUrl(final SweetAlertDialog pDialog) {
        pDialog.dismissWithAnimation();
        Intent mIntent = new Intent(LoginActivity.this, LoginServerListActivity.class);
        new ActivityLauncher(LoginActivity.this, mIntent, false).execute();
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);

        if (pRequestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(pData);
            handleGoogleSignInResult(task);
        }

        if (pRequestCode == AppConstants.STATE_8 && pResultCode == RESULT_OK) {
            updateLocalizedTexts();
            loadServers();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            AuthRepository.getInstance(this).cachedToken = null;
            AuthRepository.getInstance(this).actingAsDelegate = false;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            backPressedOnce = true;
            Toast.makeText(LoginActivity.this, LanguageManager.getInstance().translate("1100418", "çıkmak_için_2_defa_geri_tusuna_basiniz"), Toast.LENGTH_SHORT).show();
            // The Handler is bound to the main thread's looper, so the reset runs on the UI thread
            // after 2000 ms.
            Handler handler = new Handler();
            handler.postDelayed(this::resetBackPressed, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        setContentView(R.layout.login_activity);
        initViews();
        loadDefaultLanguage();
        loadServers();
        setupLanguageSpinner();
        loadServerLanguages();
        setupDomainSpinner();
        loadLoginDomains();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AuthRepository.getInstance(LoginActivity.this).getServerCount() == 0) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(LanguageManager.getInstance().translate("1701153", "uyari"))
                    .setContentText(LanguageManager.getInstance().translate("1100374", "baglanti_ayarlariniz_yapimamamis_ayarlar_sayfasina_yonlendiriliyorsunuz"))
                    .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                    .setConfirmClickListener(this::openServerDefinition)
                    .show();
        }
    }

    /**
     * Renders server entries by their label (second). The address (first) is what gets saved on
     * selection. It keeps its own reference to the shared serverItems list and reads it directly,
     * and uses the position as the item id.
     */
    public class ServerAdapter extends ArrayAdapter<StringPair> {

        private final List<StringPair> items;

        public ServerAdapter(Context context, int textViewResourceId, List<StringPair> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public StringPair getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, false);
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, true);
        }

        /**
         * Inflates a new row on every call, with a separate layout for the open dropdown and the
         * closed spinner.
         */
        public View createView(int i, View view, ViewGroup viewgroup, boolean isDropDown) {
            LayoutInflater inflater = (LayoutInflater) EbaApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            if (isDropDown) {
                rowView = inflater.inflate(R.layout._view_login_server_dialog_spinner_item, viewgroup, false);
            } else {
                rowView = inflater.inflate(R.layout._view_login_server_spinner_item, viewgroup, false);
            }

            StringPair item = items.get(i);
            TextView itemText = rowView.findViewById(R.id.TxtItemName);
            itemText.setText(item.second);
            itemText.setTypeface(Typeface.DEFAULT);

            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }

    /**
     * Renders languages by Description over the shared languageItems list. Rendering the closed
     * spinner also sets the Google button's visibility from the language being shown.
     */
    public class LanguageAdapter extends ArrayAdapter<ServerLanguageItem> {
        private final List<ServerLanguageItem> items;

        public LanguageAdapter(Context context, int textViewResourceId, List<ServerLanguageItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public ServerLanguageItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, false);
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, true);
        }

        public View createView(int i, View view, ViewGroup viewgroup, boolean isDropDown) {
            LayoutInflater inflater = (LayoutInflater) EbaApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            if (isDropDown) {
                rowView = inflater.inflate(R.layout._view_login_language_dialog_spinner_item, viewgroup, false);
            } else {
                rowView = inflater.inflate(R.layout._view_login_language_spinner_item, viewgroup, false);
            }

            ServerLanguageItem item = items.get(i);
            TextView itemText = rowView.findViewById(R.id.TxtItemName);
            // Only the closed view, which shows the current selection, does this, so the dropdown
            // rows for other languages cannot change the global values or the button.
            if (!isDropDown) {
                AppConstants.serverVersionCode = item.VersionCode;
                AppConstants.showGoogleButton = item.ShowGoogleButton;
                // The Google button is hidden when the version code is the literal "VersionCode"
                // or empty, when isUpdateRequired(68) is false, or when the language's
                // ShowGoogleButton flag is off. Otherwise it is shown.
                if (String.valueOf(AppConstants.serverVersionCode).equals("VersionCode")
                        || TextUtils.isEmpty(AppConstants.serverVersionCode)
                        || !AppHelper.getInstance(LoginActivity.this).isUpdateRequired(68)
                        || !AppConstants.showGoogleButton) {
                    googleSignInButton.setVisibility(View.GONE);
                } else {
                    googleSignInButton.setVisibility(View.VISIBLE);
                }
            }

            itemText.setText(item.Description);
            itemText.setTypeface(Typeface.DEFAULT);

            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }


    /**
     * Renders domains by Name over the shared domainItems list. login() sends the selected item's
     * Value, not its Name.
     */
    public class DomainAdapter extends ArrayAdapter<LoginDomainItem> {
        private final List<LoginDomainItem> items;

        public DomainAdapter(Context context, int textViewResourceId, List<LoginDomainItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public LoginDomainItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, false);
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            return createView(i, view, viewgroup, true);
        }

        /**
         * Same row logic as the other adapters: a fresh inflate on every call, and the isDropDown
         * flag picks the layout.
         */
        public View createView(int i, View view, ViewGroup viewgroup, boolean isDropDown) {
            LayoutInflater inflater = (LayoutInflater) EbaApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            if (isDropDown) {
                rowView = inflater.inflate(R.layout._view_login_domain_dialog_spinner_item, viewgroup, false);
            } else {
                rowView = inflater.inflate(R.layout._view_login_domain_spinner_item, viewgroup, false);
            }

            LoginDomainItem item = items.get(i);
            TextView itemText = rowView.findViewById(R.id.TxtItemName);
            itemText.setText(item.Name);
            itemText.setTypeface(Typeface.DEFAULT);


            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
