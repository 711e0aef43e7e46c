/*
 * Processes the password login response. On a false Status it gives handleResponse a
 * LoginRetryAction so the same login can be sent again, and onFinish follows either branch. The
 * flag passed to handleResponse is true here, where the Google and two-factor callbacks pass
 * false.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.LoginItem;

import retrofit2.Response;

class LoginCallback extends ErrorHandlingCallback<LoginItem> {

    final AuthRepository authRepository;
    final ProgressCallback callback;
    /**
     * Kept only so that LoginRetryAction can call login again with exactly these values.
     */
    final String id, password, language, domain;

    LoginCallback(AuthRepository authRepository, Context context, ProgressCallback callback,
                  boolean retryable, ProgressCallback callback2,
                  String id, String password, String language, String domain) {
        super(context, callback, retryable);
        this.authRepository = authRepository;
        this.callback = callback2;
        this.id = id;
        this.password = password;
        this.language = language;
        this.domain = domain;
    }

    @Override
    public void onResponse(Response<LoginItem> response) {
        LoginItem loginItem = response.body();
        if (loginItem.Status) {
            callback.onSuccess(loginItem);
        } else {
            callback.handleResponse(loginItem.ErrorCode, loginItem.ErrorMessage, true,
                    new LoginRetryAction(this));
        }
        callback.onFinish();
    }
}
