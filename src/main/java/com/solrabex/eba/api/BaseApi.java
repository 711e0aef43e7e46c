/*
 * Base for the API singletons: supplies the stored login token and a Retrofit service bound to the
 * stored server address. Both are read from AuthRepository on every call, and getService builds a
 * new ApiClient each time.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.Intent;

import com.solrabex.eba.api2.ApiClient;
import com.solrabex.eba.api2.EbaApi;
import com.solrabex.eba.restApi.models.LoginToken;
import com.solrabex.eba.ui.login.LoginActivity;

public class BaseApi {

    protected LoginToken getToken(Context context) {
        LoginToken loginToken = AuthRepository.getInstance(context).getToken();
        // With no stored token, logs out and starts LoginActivity in a cleared new task, then
        // still returns the null token to the caller.
        if (loginToken == null) {
            AuthRepository.getInstance(context).logout();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        return loginToken;
    }

    protected EbaApi getService(Context context) {
        String serverAddress = AuthRepository.getInstance(context).getServerAddress();
        ApiClient client = new ApiClient(serverAddress);

        return client.getApi();
    }
}
