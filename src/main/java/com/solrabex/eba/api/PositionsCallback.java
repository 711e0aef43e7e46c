/*
 * Routes the positions response: a true Status goes to onSuccess, otherwise to handleResponse with
 * the flag true and a PositionsRetryAction that fetches again. onFinish runs after both branches.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllPositionsItem;

import retrofit2.Response;

class PositionsCallback extends ErrorHandlingCallback<AllPositionsItem> {

    final PositionRepository positionRepository;
    /**
     * The second callback argument, used for all results and by the retry; PositionRepository
     * passes the same object for both.
     */
    final ProgressCallback callback;

    PositionsCallback(PositionRepository positionRepository, Context context, ProgressCallback callback,
                  boolean retryable, ProgressCallback callback2) {
        super(context, callback, retryable);
        this.positionRepository = positionRepository;
        this.callback = callback2;
    }

    @Override
    public void onResponse(Response<AllPositionsItem> response) {
        AllPositionsItem positions = response.body();
        if (positions.Status) {
            callback.onSuccess(positions);
        } else {
            callback.handleResponse(positions.ErrorCode, positions.ErrorMessage, true,
                    new PositionsRetryAction(this));
        }
        callback.onFinish();
    }
}
