/*
 * DoneCallback that calls AuthRepository.twoFactorLogin again with the app version, second factor,
 * device id, language, domain, code type and callback stored in its TwoFactorLoginCallback. Each
 * retry therefore creates a new callback holding the same values.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class TwoFactorRetryAction implements DoneCallback {

    final TwoFactorLoginCallback twoFactorLoginCallback;

    TwoFactorRetryAction(TwoFactorLoginCallback twoFactorLoginCallback) {
        this.twoFactorLoginCallback = twoFactorLoginCallback;
    }

    @Override public void onDone() {
        twoFactorLoginCallback.authRepository.twoFactorLogin(twoFactorLoginCallback.appVersion, twoFactorLoginCallback.secondFactor, twoFactorLoginCallback.deviceId,
                twoFactorLoginCallback.language,
                twoFactorLoginCallback.domain, twoFactorLoginCallback.tfCodeTypeId,
                twoFactorLoginCallback.callback);
    }
}
