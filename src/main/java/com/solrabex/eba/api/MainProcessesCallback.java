/*
 * Handles the reply to loadHistoryProcesses, the history list requested with a project name. A
 * true Status passes the AllProcessItem to onSuccess. Otherwise handleResponse receives the error
 * code, the message and a MainProcessesRetry that calls loadHistoryProcesses again. onFinish runs
 * after either branch.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProcessItem;

import retrofit2.Response;

class MainProcessesCallback extends ErrorHandlingCallback<AllProcessItem> {
    final ProcessApi processApi;
    final ProgressCallback progressCallback;
    /**
     * Every argument of loadHistoryProcesses except the progress callback is copied here in the
     * same order. This lets the retry rebuild the same HistoryAllParameter, with the token read
     * again.
     */
    final int index;
    final String searchText;
    final String projectName;
    final String startDate;
    final String finishDate;
    final int historyType;

    MainProcessesCallback(ProcessApi processApi, Context context, ProgressCallback progress, boolean show,
                          ProgressCallback progressCallback, int index, String searchText, String projectName,
                          String startDate, String finishDate, int historyType) {
        super(context, progress, show);
        this.processApi = processApi;
        this.progressCallback = progressCallback;
        this.index = index;
        this.searchText = searchText;
        this.projectName = projectName;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.historyType = historyType;
    }

    @Override
    public void onResponse(Response<AllProcessItem> call) {
        AllProcessItem response = call.body();
        if (response.Status) {
            progressCallback.onSuccess(response);
        } else {
            progressCallback.handleResponse(response.ErrorCode, response.ErrorMessage, true, new MainProcessesRetry(this));
        }
        progressCallback.onFinish();
    }
}
