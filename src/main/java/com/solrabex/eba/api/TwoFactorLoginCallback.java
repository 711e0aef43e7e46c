/*
 * Handles the two-factor login response. A true Status goes to the stored callback's onSuccess.
 * Otherwise the error code and message go to handleResponse, with the flag false, together with a
 * TwoFactorRetryAction that can resend the request. onFinish runs last in both cases.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.LoginItem;

import retrofit2.Response;

class TwoFactorLoginCallback  extends ErrorHandlingCallback<LoginItem> {

    final AuthRepository authRepository;
    final ProgressCallback callback;
    /**
     * All six request values are kept unchanged so that the retry action can resend an identical
     * request.
     */
    final String appVersion, secondFactor, deviceId, language, domain, tfCodeTypeId;

    TwoFactorLoginCallback(AuthRepository authRepository, Context context, ProgressCallback callback,
                  boolean retryable, ProgressCallback callback2,
                  String appVersion, String secondFactor, String deviceId, String language, String domain, String tfCodeTypeId) {
        super(context, callback, retryable);
        this.authRepository = authRepository;
        this.callback = callback2;
        this.appVersion = appVersion;
        this.secondFactor = secondFactor;
        this.deviceId = deviceId;
        this.language = language;
        this.domain = domain;
        this.tfCodeTypeId = tfCodeTypeId;
    }

    @Override
    public void onResponse(Response<LoginItem> response) {
        LoginItem loginItem = response.body();
        if (loginItem.Status) {
            callback.onSuccess(loginItem);
        } else {
            callback.handleResponse(loginItem.ErrorCode, loginItem.ErrorMessage, false,
                    new TwoFactorRetryAction(this));
        }
        callback.onFinish();
    }
}
