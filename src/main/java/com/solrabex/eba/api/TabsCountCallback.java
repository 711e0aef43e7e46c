/*
 * Handles the reply to loadTabsCount. A true Status forwards the TabsCountItem to onSuccess.
 * Otherwise handleResponse gets the error code, the message and a TabsCountRetry. onFinish is
 * called either way.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.TabsCountItem;

import retrofit2.Response;

class TabsCountCallback extends ErrorHandlingCallback<TabsCountItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;

    TabsCountCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                      ProgressCallback progressCallback) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onResponse(Response<TabsCountItem> call) {
        TabsCountItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            // The third argument is false, as in HistoryTabCountsCallback, and both callbacks are
            // also built with show set to false.
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, false,
                    new TabsCountRetry(this));
        }
        progressCallback.onFinish();
    }
}
