/*
 * Singleton that manages the app's language. It sets the locale, keeps two static string maps and
 * looks up translations in them. Local strings come from bundled typed arrays. Server strings come
 * from the client-language request and are cached as JSON in the "EbaPrefs" preferences, one entry
 * per language name. The current language and the language list are also stored there. translate
 * reloads the server strings from preferences on every call, so they follow whatever language was
 * last saved.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllClientLanguageItem;
import com.solrabex.eba.restApi.models.AllServerLanguagesItem;
import com.solrabex.eba.restApi.models.ServerLanguageItem;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class LanguageManager extends BaseApi {
    /**
     * Each accessor call overwrites this, and every method uses the last value set, so getInstance
     * or getInstanceWithContext must run before any other call.
     */
    private static Context appContext;
    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    /**
     * Thread safe singleton accessor using the application context.
     */
    public synchronized static LanguageManager getInstance() {
        // Resets to the application context, replacing any context set earlier by
        // getInstanceWithContext.
        appContext = EbaApplication.getAppContext();

        return INSTANCE;
    }

    /**
     * Thread safe singleton accessor using the given context.
     */
    public synchronized static LanguageManager getInstanceWithContext(Context context) {
        appContext = context;

        return INSTANCE;
    }

    /**
     * Defaults to English for unknown names and to the device locale for an empty name.
     */
    public void setLanguage(String language) {
        Locale locale;
        if (!TextUtils.isEmpty(language)) {
            switch (language) {
                case "English":
                    locale = Locale.ENGLISH;
                    break;
                case "Turkish":
                    locale = new Locale("tr", "TR");
                    break;
                default:
                    locale = Locale.ENGLISH;
                    break;
            }
        } else {
            locale = Locale.getDefault();
        }

        Resources resources = appContext.getResources();
        AssetManager assets = resources.getAssets();
        DisplayMetrics defaultDisplayMetrics = resources.getDisplayMetrics();
        // The current configuration is copied, so the locale is only applied through the
        // updateConfiguration call below.
        Configuration defaultConfiguration = new Configuration(resources.getConfiguration());
        defaultConfiguration.locale = locale;
        Resources defaultResources = new Resources(assets, defaultDisplayMetrics, defaultConfiguration);
        appContext.getResources().updateConfiguration(defaultResources.getConfiguration(), defaultResources.getDisplayMetrics());

        // Reloads the bundled strings after the locale change, so localStrings holds the values
        // resolved for the new locale.
        loadLocalLanguages();
    }

    /**
     * Removes only the cached language list; the current language and the per-language string
     * caches stay stored.
     */
    public void clearCachedLanguages() {
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("Languages");
        edit.apply();
    }

    public ServerLanguageItem getLanguage() {
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        // With nothing saved, Gson parses the empty default to null, so callers get null rather
        // than an item.
        String clientValue = prefs.getString("Language", "");
        Gson gson = new Gson();
        ServerLanguageItem serverLanguageItem = gson.fromJson(clientValue, ServerLanguageItem.class);
        return serverLanguageItem;
    }

    public void loadLocalLanguages() {
        localStrings.clear();
        // Each typed array is one entry, with the key at index 0 and the value at index 1. It is
        // recycled once read.
        for (TypedArray typedArray : AppHelper.getInstance(appContext).loadTypedArrays("local_language")) {
            localStrings.put(typedArray.getString(0), typedArray.getString(1));
            typedArray.recycle();
        }
    }

    public void fetchClientLanguages(ProgressCallback<AllClientLanguageItem> callback) {
        getService(appContext).getClientLanguage(getToken(appContext))
                .enqueue(new ClientLanguageCallback(this, appContext, callback, true, callback));
    }

    public List<ServerLanguageItem> getCachedLanguages() {
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        // With no cached list, Gson gets null and returns null, so callers must handle a null
        // list.
        String clientValue = prefs.getString("Languages", null);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ServerLanguageItem>>() {
        }.getType();
        List<ServerLanguageItem> serverLanguageItemList = gson.fromJson(clientValue, listType);
        return serverLanguageItemList;
    }

    public void fetchServerLanguages(ProgressCallback<AllServerLanguagesItem> callback) {
        getService(appContext).getServerLanguages().enqueue(new ErrorHandlingCallback<AllServerLanguagesItem>(appContext, callback, true) {
            @Override
            public void onResponse(Response<AllServerLanguagesItem> response) {
                AllServerLanguagesItem result = response.body();
                if (result.Status) {
                    callback.onSuccess(result);
                } else {
                    callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, () -> {
                    });
                }
                callback.onFinish();
            }
        });
    }

    /**
     * Loads the cached server strings of the given language, or clears them when none are cached.
     */
    public void loadLanguageResource(String languageName) {
        if (TextUtils.isEmpty(languageName)) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        String clientValue = prefs.getString("LanguageResource_" + languageName, "");
        if (!TextUtils.isEmpty(clientValue)) {
            Gson gson = new Gson();
            ResourceHolder resourceHolder = gson.fromJson(clientValue, ResourceHolder.class);
            // Replaces the map reference itself. ClientLanguageCallback works through the static
            // field, so it sees whichever map is current.
            resourceStrings = resourceHolder.strings;
        } else {
            // Clearing prevents strings of a previously loaded language from showing when this
            // language has no cache.
            resourceStrings.clear();
        }
    }

    /**
     * Looks the key up in the server strings first, then in the bundled local strings; "-" if not found.
     */
    public String translate(String key, String defValue) {
        // Returned as-is for a null or empty key.
        String value = "-";
        if (!TextUtils.isEmpty(key)) {
            ServerLanguageItem language = getLanguage();
            // With no saved language, the name is "" and loadLanguageResource returns early,
            // leaving the current server strings untouched.
            loadLanguageResource(language != null ? language.Name : "");
            value = resourceStrings.get(key);
            if (TextUtils.isEmpty(value)) {
                value = localStrings.get(key);
            }
            if (TextUtils.isEmpty(value)) {
                // Covers lookups made before the local map was filled, for example before
                // setLanguage ran: the bundled strings are reloaded and the lookup repeated once.
                loadLocalLanguages();
                value = localStrings.get(key);
            }
            // A key stored with an empty value also yields "-".
            value = TextUtils.isEmpty(value) ? "-" : value;
        }
        return value;
    }

    public void saveLanguages(List<ServerLanguageItem> items) {
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(items);
        // Read back by getCachedLanguages and removed by clearCachedLanguages.
        edit.putString("Languages", json);
        edit.apply();
    }

    public void saveLanguage(ServerLanguageItem item) {
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(item);
        // Read back by getLanguage; its Name selects which cached server strings translate loads.
        edit.putString("Language", json);
        edit.apply();
    }

    public void saveLanguageResource(String languageName) {
        if (TextUtils.isEmpty(languageName)) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        ResourceHolder resourceHolder = new ResourceHolder();
        resourceHolder.strings = resourceStrings;
        Gson gson = new Gson();
        String json = gson.toJson(resourceHolder);
        // For example, Name "Turkish" is stored under "LanguageResource_Turkish", the same key
        // loadLanguageResource reads.
        edit.putString("LanguageResource_" + languageName, json);
        edit.apply();
    }

    /**
     * Wraps the map in a single field, so saving and loading go through the same JSON shape.
     */
    private class ResourceHolder {
        public ResourceHolder() {
            strings = new HashMap<>();
        }

        // Stored JSON uses the key "a"
        @SerializedName("a")
        private HashMap<String, String> strings;
    }

    /**
     * localStrings is filled only from bundled resources. resourceStrings is package-visible so
     * ClientLanguageCallback can fill it, and loadLanguageResource may swap it for a new map.
     */
    private static final HashMap<String, String> localStrings = new HashMap<>();
    static HashMap<String, String> resourceStrings = new HashMap<>();
}
