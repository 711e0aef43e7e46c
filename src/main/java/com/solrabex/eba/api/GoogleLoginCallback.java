/*
 * Handles the Google login response. A true Status goes to the stored callback's onSuccess.
 * Otherwise the error goes to handleResponse together with a GoogleLoginRetryAction that can
 * repeat the request, and onFinish runs last in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.LoginItem;

import retrofit2.Response;

class GoogleLoginCallback extends ErrorHandlingCallback<LoginItem> {

    final AuthRepository authRepository;
    /**
     * The second callback argument, used for the results and handed to the retry. AuthRepository
     * passes the same object as the one given to the superclass.
     */
    final ProgressCallback callback;
    final String googleToken, email, language;

    GoogleLoginCallback(AuthRepository authRepository, Context context, ProgressCallback callback,
                  boolean retryable, ProgressCallback callback2,
                  String googleToken, String email, String language) {
        super(context, callback, retryable);
        this.authRepository = authRepository;
        this.callback = callback2;
        this.googleToken = googleToken;
        this.email = email;
        this.language = language;

    }

    @Override
    public void onResponse(Response<LoginItem> response) {
        LoginItem loginItem = response.body();
        if (loginItem.Status) {
            callback.onSuccess(loginItem);
        } else {
            callback.handleResponse(loginItem.ErrorCode, loginItem.ErrorMessage, false,
                    new GoogleLoginRetryAction(this));
        }
        callback.onFinish();
    }
}
