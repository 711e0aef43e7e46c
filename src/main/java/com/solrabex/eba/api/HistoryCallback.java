/*
 * Handles the reply to loadHistory, whose body is grouped by project. A true Status hands it to
 * onSuccess. A false one sends the error code and message to handleResponse with a HistoryRetry,
 * which calls loadHistory again with the same page index, search text, date range and history
 * type. onFinish runs afterwards in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessesByProject;

import retrofit2.Response;

class HistoryCallback extends ErrorHandlingCallback<AllProcessesByProject> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    final int index;
    /**
     * Stored from loadHistory's name argument; the retry passes it back in that same position.
     */
    final String searchText;
    final String startDate;
    final String finishDate;
    final int historyType;

    HistoryCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                    ProgressCallback progressCallback, int index, String searchText, String startDate,
                    String finishDate, int historyType) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.historyType = historyType;
    }

    @Override
    public void onResponse(Response<AllProcessesByProject> call) {
        AllProcessesByProject response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true,
                    new HistoryRetry(this));
        }
        progressCallback.onFinish();
    }
}
