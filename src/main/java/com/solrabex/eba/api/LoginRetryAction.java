/*
 * Runs AuthRepository.login again with the id, password, language, domain and callback stored in
 * its LoginCallback, so the version check in login is evaluated anew.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class LoginRetryAction implements DoneCallback {

    final LoginCallback loginCallback;

    LoginRetryAction(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override public void onDone() {
        loginCallback.authRepository.login(loginCallback.id, loginCallback.password, loginCallback.language,
                loginCallback.domain,
                loginCallback.callback);
    }
}
