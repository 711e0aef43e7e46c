/*
 * Keeps the app's login state and settings in the "EbaPrefs" SharedPreferences file, with the
 * version code in a separate "VersionCode" file, and starts the login-related network calls. Every
 * method reads the static application Context set by getInstance, so getInstance must run before
 * any other call. Server entries, the selected alias and the domain are stored as Gson JSON, and
 * the password and token go through AesCipher before storage. The fetch and login methods enqueue
 * calls from getService and report through a ProgressCallback: onSuccess when the body's Status is
 * true, handleResponse otherwise, then onFinish in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.api2.ApiCall;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.helpers.AesCipher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.model.StringPair;
import com.solrabex.eba.restApi.models.AllLoginDomainItem;
import com.solrabex.eba.restApi.models.LoginDomainItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.restApi.models.LoginRememberMeStatus;
import com.solrabex.eba.restApi.models.LoginToken;
import com.solrabex.eba.restApi.models.LoginTwoFactorStatus;
import com.solrabex.eba.restApi.parameters.GoogleLoginParameter;
import com.solrabex.eba.restApi.parameters.LoginParameter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRepository extends BaseApi {

    /**
     * Eager singleton: the private constructor means every caller of getInstance shares this one
     * object and its fields.
     */
    private static final AuthRepository instance = new AuthRepository();
    /**
     * Static and overwritten on each getInstance call, so every method uses the application
     * Context of whichever Context was passed most recently.
     */
    private static Context context;
    /**
     * Public static switch read by getToken to choose between cachedToken and the stored token;
     * logout resets it to false.
     */
    public static boolean actingAsDelegate;
    /**
     * Held only in memory and returned by getToken while actingAsDelegate is true; logout sets it
     * to null.
     */
    public static LoginToken cachedToken;
    /**
     * Rebuilt by logout only to call signOut on it; no other method here reads it.
     */
    private GoogleSignInClient googleSignInClient;


    private AuthRepository() {
    }

    /**
     * ctx must not be null, because getApplicationContext is called on it before anything else.
     */
    public static synchronized AuthRepository getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    public String getVersionCode()
    {
        // Reads the separate "VersionCode" file written by saveVersionCode and gives an empty
        // string before the first save.
        return context.getSharedPreferences("VersionCode", Context.MODE_PRIVATE).getString("VersionCode", "");
    }

    /**
     * Returns a new list parsed from the "Server_List" JSON, or null when that key was never
     * written. A saved empty list gives an empty list, not null.
     */
    public List<StringPair> getServerList() {
        SharedPreferences prefs = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        if (prefs.contains("Server_List")) {
            String serverListString = prefs.getString("Server_List", null);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList.
            // removeServer and addServer call remove and add on the result, which would otherwise
            // throw UnsupportedOperationException.
            return new ArrayList<>(Arrays.asList(new Gson().fromJson(serverListString, StringPair[].class)));
        }
        return null;
    }

    /**
     * Resets each session value this class stores: the logged-in, Google and two-factor flags to
     * false, the token to Gson's "null", the password to an encrypted empty string, remember-me
     * off and the delegation id to -1. It then signs out of Google. The server list, alias,
     * address, domain, username, deep link and per-user entries are kept.
     */
    public void logout() {
        saveLoggedIn(false);
        saveGoogleLogin(false);
        saveToken(null);
        savePassword("");
        saveRememberMe(false);
        cachedToken = null;
        actingAsDelegate = false;

        // -1 is also the default that getDelegationId returns when no id is stored, so after
        // logout the two cases read the same.
        saveDelegationId(-1);

        // clear cached languages when user logs out
        LanguageManager.getInstance().clearCachedLanguages();

        // GoogleSignIn.getClient needs options, so a fresh set is built just to obtain a client
        // for signOut.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(context, gso);
        googleSignInClient.signOut();
        saveTwoFactor(false);

    }

    /**
     * Removes only the first entry whose first and second both equal those of server, so later
     * duplicates stay. Example: [(a,x),(b,y),(a,x)] with (a,x) becomes [(b,y),(a,x)]. The list is
     * saved back even when nothing matched. Nothing happens when no list was ever stored.
     */
    public void removeServer(StringPair server) {
        List<StringPair> serverList = getServerList();
        if (serverList != null) {
            int selectedIndex = -1;
            if (serverList.size() > 0) {
                for (int i = 0; i < serverList.size(); i++) {
                    StringPair pair = serverList.get(i);
                    if (pair.first.equals(server.first) && pair.second.equals(server.second)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (selectedIndex > -1) {
                serverList.remove(selectedIndex);
            }

            saveServerList(serverList);
        }
    }

    /**
     * Stores both dates as one JSON object under a key prefixed by the current username, so each
     * user keeps a separate filter. For example, for user "u1" the key is "u1DateFilter" and the
     * value is {"startDate":…,"finishDate":…}.
     */
    public void saveDateFilter(String startDate, String finishDate) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("startDate", startDate);
            jo.put("finishDate", finishDate);

            SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getUsername() + "DateFilter", jo.toString());
            editor.apply();
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Returns the raw JSON string written by saveDateFilter for the current username, or null if
     * that user never saved one; callers must parse it.
     */
    public String getDateFilter() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getString(getUsername() + "DateFilter", null);
    }

    /**
     * The value goes through AesCipher.encrypt before storage, and getPassword reverses it with
     * decrypt.
     */
    public void savePassword(String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Password", AesCipher.encrypt(password));
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return AesCipher.decrypt(pref.getString("Password", ""));
    }

    public void saveRememberMe(boolean rememberMe) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Remember_Me", rememberMe);
        editor.apply();
    }

    public boolean isRememberMe() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("Remember_Me", false);
    }

    /**
     * Asks the server for the remember-me status. A true Status goes to onSuccess. Otherwise the
     * error code and message go to handleResponse with a DoneCallback that does nothing, so no
     * repeat request follows. onFinish runs after either branch.
     */
    public void fetchRememberMeStatus(final ProgressCallback<LoginRememberMeStatus> callback) {
        getService(context).getRememberMeStatus().enqueue(
                new ErrorHandlingCallback<LoginRememberMeStatus>(context, callback, false) {
                    @Override public void onResponse(Response<LoginRememberMeStatus> response) {
                        LoginRememberMeStatus st = response.body();
                        if (st.Status) {
                            callback.onSuccess(st);
                        } else {
                            callback.handleResponse(st.ErrorCode, st.ErrorMessage, false, new DoneCallback() {
                                @Override public void onDone() {
                                }
                            });
                        }
                        callback.onFinish();
                    }
                }
        );
    }

    /**
     * Overwrites the whole "Server_List" entry. Every list edit in this class reads the list,
     * changes it, then passes it through here.
     */
    public void saveServerList(List<StringPair> serverList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Server_List", new Gson().toJson(serverList));
        editor.apply();
    }

    /**
     * Finds the first entry equal in both fields to selectedServer and overwrites its fields with
     * those of pair. The change is made in the freshly parsed list, so it persists only through
     * the saveServerList call below. When there is no match, the unchanged list is still
     * rewritten.
     */
    public void updateServer(StringPair selectedServer, StringPair pair) {
        List<StringPair> serverList = getServerList();
        if (serverList != null) {
            int selectedIndex = -1;
            if (serverList.size() > 0) {
                for (int i = 0; i < serverList.size(); i++) {
                    StringPair server = serverList.get(i);
                    if (server.first.equals(selectedServer.first) && server.second.equals(selectedServer.second)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (selectedIndex > -1) {
                StringPair server = serverList.get(selectedIndex);
                server.second = pair.second;
                server.first = pair.first;
            }

            saveServerList(serverList);
        }
    }

    /**
     * Returns 0 both when no list is stored and when the stored list is empty.
     */
    public int getServerCount() {
        List<StringPair> stringPairList = getServerList();
        if (stringPairList != null && stringPairList.size() > 0) {
            return stringPairList.size();
        }
        return 0;
    }

    /**
     * Stores the selected server as JSON so getServerAlias can rebuild a new StringPair from it.
     */
    public void saveServerAlias(StringPair selectedServer) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ServerAlias", new Gson().toJson(selectedServer));
        editor.apply();
    }

    /**
     * Gson returns null for a null string, so a missing "ServerAlias" entry gives null rather than
     * an exception.
     */
    public StringPair getServerAlias() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        String server = pref.getString("ServerAlias", null);
        return new Gson().fromJson(server, StringPair.class);
    }


    /**
     * Stored as a plain string, unlike the alias; getServerAddress gives an empty string until
     * this is called.
     */
    public void saveServerAddress(String address) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ServerAddress", address);
        editor.apply();
    }

    public String getServerAddress() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getString("ServerAddress", "");
    }

    /**
     * Appends without checking for duplicates and creates the list on first use. removeServer
     * later removes only the first of several equal entries.
     */
    public void addServer(StringPair stringPair) {
        List<StringPair> serverList = getServerList();
        if (serverList == null) {
            serverList = new ArrayList<>();
        }

        serverList.add(stringPair);
        saveServerList(serverList);
    }

    /**
     * False until saveTwoFactor writes it; logout writes false again.
     */
    public boolean isTwoFactor() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("Two_Factor", false);
    }

    public void saveTwoFactor(boolean active) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Two_Factor", active);
        editor.apply();
    }

    /**
     * Same handling as fetchRememberMeStatus: Status true goes to onSuccess, otherwise to
     * handleResponse with a no-op DoneCallback, and onFinish follows.
     */
    public void fetchLoginDomains(final ProgressCallback<AllLoginDomainItem> callback) {
        getService(context).getLoginDomains().enqueue(
                new ErrorHandlingCallback<AllLoginDomainItem>(context, callback, false) {
                    @Override public void onResponse(Response<AllLoginDomainItem> response) {
                        AllLoginDomainItem st = response.body();
                        if (st.Status) {
                            callback.onSuccess(st);
                        } else {
                            callback.handleResponse(st.ErrorCode, st.ErrorMessage, false, new DoneCallback() {
                                @Override public void onDone() {
                                }
                            });
                        }
                        callback.onFinish();
                    }
                }
        );
    }

    /**
     * Stored as JSON so that getDomain can rebuild the whole item.
     */
    public void saveDomain(LoginDomainItem domain) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Domain", new Gson().toJson(domain));
        editor.apply();
    }

    /**
     * Never returns null. When parsing yields null, a blank item with empty Name and Value is
     * returned instead, so callers can read both fields directly.
     */
    public LoginDomainItem getDomain() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        String domain = pref.getString("Domain", "");
        LoginDomainItem loginDomainItem = new Gson().fromJson(domain, LoginDomainItem.class);
        if (loginDomainItem == null) {
            loginDomainItem = new LoginDomainItem();
            loginDomainItem.Name = "";
            loginDomainItem.Value = "";
        }

        return loginDomainItem;
    }

    public void saveDeepLink(String link) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DeepLink", link);
        editor.apply();
    }

    /**
     * Gives an empty string when no link was saved.
     */
    public String getDeepLink() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getString("DeepLink", "");
    }

    public boolean isLoggedIn() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("Is_Logged_In", false);
    }

    public void saveLoggedIn(boolean loggedIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Is_Logged_In", loggedIn);
        editor.apply();
    }

    public boolean isGoogleLogin() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("Google_Login", false);
    }

    public void saveGoogleLogin(boolean googleLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Google_Login", googleLogin);
        editor.apply();
    }

    /**
     * Sends the Google token, email and language as one parameter object. GoogleLoginCallback
     * keeps the three values so its retry action can call this method again with the same
     * arguments. It is built with retryable false, where login uses true.
     */
    public void googleLogin(String googleToken, String email, String language, final ProgressCallback<LoginItem> callback) {
        GoogleLoginParameter loginParameter = new GoogleLoginParameter();
        loginParameter.googleToken = googleToken;
        loginParameter.email = email;
        loginParameter.language = language;

        getService(context).loginWithGoogle(loginParameter).enqueue(
                new GoogleLoginCallback(this, context, callback, false, callback, googleToken, email, language));
    }

    /**
     * Returns the stored "Last_Login_Date" if present. Otherwise it returns the current local time
     * as day.month.year hours:minutes:seconds, with a two-digit day and month and a four-digit
     * year. The fallback string is computed on every call, even when a stored value exists.
     */
    public String getLastLoginDate() {
        Time now = new Time();
        now.setToNow();
        String dateString = now.format("%d.%m.%Y %H:%M:%S");

        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getString("Last_Login_Date", dateString);
    }

    /**
     * The username also prefixes the per-user keys of the date filter and MyChoice, so changing it
     * switches which saved values those methods see.
     */
    public void saveUsername(String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Username", username);
        editor.apply();
    }

    public String getUsername() {
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getString("Username", "");
    }

    /**
     * -1 is also the default read back by getDelegationId and the value logout writes.
     */
    public void saveDelegationId(int delegationId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("DelegationId", delegationId);
        editor.apply();
    }

    public int getDelegationId(){
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getInt("DelegationId", -1);
    }

    /**
     * Kept per user: with username "u1" the key is "u1MyChoice". getMyChoice gives -1 when that
     * user has none.
     */
    public void saveMyChoice(int myChoice){
        SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getUsername() + "MyChoice", myChoice);
        editor.apply();
    }

    public int getMyChoice(){
        SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return pref.getInt(getUsername() + "MyChoice", -1);
    }

    /**
     * Picks one of two server calls with the same four values: the LoginParameter form when the
     * condition below holds, otherwise the form taking id, password, language and domain
     * separately. LoginCallback keeps all four values so that a failed login can be repeated
     * through LoginRetryAction.
     */
    public void login(final String id, final String password, final String language, final String domain, final ProgressCallback<LoginItem> callback) {
        ApiCall<LoginItem> loginCall;
        // the parameter-object login call is used only when the version check passes
        if (!String.valueOf(AppConstants.serverVersionCode).equals("VersionCode") && !TextUtils.isEmpty(AppConstants.serverVersionCode) && AppHelper.getInstance(context).isUpdateRequired(66)) {
            LoginParameter loginParameter = new LoginParameter();
            loginParameter.id = id;
            loginParameter.password = password;
            loginParameter.language = language;
            loginParameter.domain = domain;

            loginCall = getService(context).loginUser(loginParameter);
        } else {
            loginCall = getService(context).login(id, password, language, domain);
        }

        // Reset before enqueue returns, so it is already false by the time LoginCallback receives
        // the response.
        AppConstants.refreshRequested = false;

        loginCall.enqueue(new LoginCallback(this, context, callback, true, callback, id, password, language, domain));
    }

    /**
     * Serializes the token with Gson, encrypts it and stores it. Any exception is caught and
     * printed, and nothing is written in that case. A null token, as passed by logout, is
     * serialized as "null".
     */
    public void saveToken(LoginToken token) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Token", AesCipher.encrypt(new Gson().toJson(token)));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns cachedToken when actingAsDelegate is true, even if it is null. Otherwise it decrypts
     * the stored token and parses it, which gives null after logout.
     */
    public LoginToken getToken() {
        LoginToken t = null;
        if (!actingAsDelegate) {
            SharedPreferences pref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
            String tokenString = pref.getString("Token", "");
            t = new Gson().fromJson(AesCipher.decrypt(tokenString), LoginToken.class);
        } else {
            t = cachedToken;
        }

        return t;
    }

    /**
     * Sends all six values as separate arguments. TwoFactorLoginCallback keeps them so that
     * TwoFactorRetryAction can resend the same request. It is built with retryable false.
     */
    public void twoFactorLogin(final String appVersion, final String secondFactor, final String deviceId, final String language,
                               final String domain, final String tfCodeTypeId, final ProgressCallback<LoginItem> callback) {

        getService(context).loginWithTwoFactor(appVersion, secondFactor, deviceId, language, domain, tfCodeTypeId)
                .enqueue(new TwoFactorLoginCallback(this, context, callback, false, callback, appVersion, secondFactor, deviceId, language, domain, tfCodeTypeId));
    }

    /**
     * Follows the same pattern as fetchRememberMeStatus. This method does not store the result;
     * saveTwoFactor keeps the flag separately.
     */
    public void fetchTwoFactorStatus(final ProgressCallback<LoginTwoFactorStatus> callback) {
        getService(context).isTwoFactorEnabled().enqueue(
                new ErrorHandlingCallback<LoginTwoFactorStatus>(context, callback, false) {
                    @Override
                    public void onResponse(Response<LoginTwoFactorStatus> response) {
                        LoginTwoFactorStatus twoFactorStatus = response.body();
                        if (twoFactorStatus.Status) {
                            callback.onSuccess(twoFactorStatus);
                        } else {
                            callback.handleResponse(twoFactorStatus.ErrorCode, twoFactorStatus.ErrorMessage, false, new DoneCallback() {
                                @Override
                                public void onDone() {
                                }
                            });
                        }
                        callback.onFinish();
                    }
                }
        );
    }

    /**
     * A null argument is ignored, so the last stored code stays. Unlike the apply calls used for
     * EbaPrefs, commit writes synchronously, so the value is on disk when this returns.
     */
    public void saveVersionCode(String versionCode) {
        if (versionCode != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VersionCode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VersionCode", versionCode);
            editor.commit();
        }
    }
}
