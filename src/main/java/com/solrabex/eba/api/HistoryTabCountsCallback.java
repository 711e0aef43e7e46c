/*
 * Handles the reply to loadHistoryTabCounts. A true Status hands the counts to onSuccess.
 * Otherwise handleResponse gets the error code, the message and a HistoryTabCountsRetry that
 * repeats the request for the same date range. onFinish runs after both.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.HistoryTabCountsItem;

import retrofit2.Response;

class HistoryTabCountsCallback extends ErrorHandlingCallback<HistoryTabCountsItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    final String startDate;
    final String finishDate;

    HistoryTabCountsCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                             ProgressCallback progressCallback, String startDate, String finishDate) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.startDate = startDate;
        this.finishDate = finishDate;
    }

    @Override
    public void onResponse(Response<HistoryTabCountsItem> call) {
        HistoryTabCountsItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            // Passes false as the third argument, as TabsCountCallback also does, while the other
            // callbacks here pass true.
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, false,
                    new HistoryTabCountsRetry(this));
        }
        progressCallback.onFinish();
    }
}
