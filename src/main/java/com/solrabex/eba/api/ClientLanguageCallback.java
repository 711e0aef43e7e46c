/*
 * Handles the reply to the client-language request. On success it replaces the shared
 * server-string map with the received key/value pairs, saves them under the current language and
 * reports success. Otherwise it reports the error with a retry action. onFinish runs in both
 * cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllClientLanguageItem;
import com.solrabex.eba.restApi.models.ClientLanguage;

import retrofit2.Response;

class ClientLanguageCallback extends ErrorHandlingCallback<AllClientLanguageItem> {
    final LanguageManager languageManager;
    final ProgressCallback callback;

    /**
     * callback goes to the error-handling base class, while callback1 is the one this class
     * reports to; fetchClientLanguages passes the same object for both.
     */
    ClientLanguageCallback(LanguageManager languageManager, Context context, ProgressCallback<AllClientLanguageItem> callback, boolean showProgress, ProgressCallback callback1) {
        super(context, callback, showProgress);
        this.languageManager = languageManager;
        this.callback = callback1;
    }

    @Override
    public void onResponse(Response<AllClientLanguageItem> response) {
        AllClientLanguageItem result = response.body();
        if (result.Status) {
            // Clearing first ensures no keys from a previously loaded language survive alongside
            // the new ones.
            LanguageManager.resourceStrings.clear();
            for (ClientLanguage item : result.ClientLanguage) {
                LanguageManager.resourceStrings.put(item.Key, item.Value);
            }
            // Runs after the map is filled, so the stored copy holds the freshly received strings,
            // keyed by the saved language's Name.
            languageManager.saveLanguageResource(languageManager.getLanguage().Name);
            callback.onSuccess(result);
        } else {
            // The retry action reissues the whole request through the same manager and callback.
            callback.handleResponse(result.ErrorCode, result.ErrorMessage, true, new RetryListener(this));
        }
        callback.onFinish();
    }
}
