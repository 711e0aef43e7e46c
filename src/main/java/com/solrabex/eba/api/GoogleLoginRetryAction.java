/*
 * DoneCallback that calls AuthRepository.googleLogin again with the token, email, language and
 * callback held by its GoogleLoginCallback, which sends a fresh request with a new callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class GoogleLoginRetryAction implements DoneCallback {

    final GoogleLoginCallback googleLoginCallback;

    GoogleLoginRetryAction(GoogleLoginCallback googleLoginCallback) {
        this.googleLoginCallback = googleLoginCallback;
    }

    @Override public void onDone() {
        googleLoginCallback.authRepository.googleLogin(googleLoginCallback.googleToken, googleLoginCallback.email, googleLoginCallback.language,
                googleLoginCallback.callback);
    }
}
