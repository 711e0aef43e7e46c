/*
 * Fetches the full user list and resolves a mail-link parameter through the server. Each request
 * has a callback class that passes a success to the caller's ProgressCallback, or passes the
 * server's error with a retry hook that reruns the same public method. extractUsers copies an
 * AllUsersItem's Users collection into a new list. The token is read on every request from the
 * context last passed to getInstance, so a retry sends whatever token is current at that time.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;
import com.solrabex.eba.api.callback.DoneCallback;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllUsersItem;
import com.solrabex.eba.restApi.models.OpenFromMailItem;
import com.solrabex.eba.restApi.models.UserItem;
import com.solrabex.eba.restApi.parameters.OpenFromMailParameter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class UserRepository extends BaseApi {
    // Static objects
    private static final UserRepository INSTANCE = new UserRepository();
    /**
     * Static and overwritten on each getInstance call; both requests and their retries read the
     * token through it.
     */
    private static Context appContext;


    /**
     * Private constructor; use getInstance.
     */
    private UserRepository() {
    }

    /**
     * Stores the given context and returns the shared instance.
     */
    public  static synchronized UserRepository getInstance(Context appContext) {
        UserRepository.appContext = appContext;
        return INSTANCE;
    }

    /**
     * Explodes given users to a list.
     * @param users the object containing users.
     * @return the list of users.
     */
    public List<UserItem> extractUsers(AllUsersItem users){
        // Builds a new ArrayList in the iteration order of users.Users, so later changes to the
        // returned list do not touch the response object. An empty Users gives an empty list.
        List<UserItem> usersList = new ArrayList<>();
        for (UserItem user : users.Users){
            usersList.add(user);
        }
        return usersList;
    }

    /**
     * Fetches all users.
     * @param progressCallback The callback to be passed.
     */
    public void fetchAllUsers(ProgressCallback<AllUsersItem> progressCallback){
        // Here the token is passed directly as the call argument, unlike openFromMail, which wraps
        // it in a parameter object.
        getService(appContext).getAllUsers(getToken(appContext)).enqueue(new FetchUsersCallback(appContext, progressCallback, true, progressCallback));
    }

    /**
     * Requests the item to open for the given mail parameter.
     *
     * @param param      The parameter to open.
     * @param progressCallback The callback to be passed.
     */
    public void openFromMail(String param, ProgressCallback<OpenFromMailItem> progressCallback){
        OpenFromMailParameter parameter = new OpenFromMailParameter();
        parameter.Param = param;
        parameter.Token = getToken(appContext);
        // The original param is also handed to the callback so that a retry can resend it.
        getService(appContext).openRequestFromMail(parameter).enqueue(new OpenFromMailCallback(appContext, progressCallback, true, progressCallback, param));
    }

    /**
     * Stores only the caller's callback, because fetchAllUsers needs no other input to be rerun.
     */
    class FetchUsersCallback extends ErrorHandlingCallback<AllUsersItem> {
        private final ProgressCallback callback;

        FetchUsersCallback(Context appContext, ProgressCallback<AllUsersItem> progressCallback, boolean showErrorMessage, ProgressCallback<AllUsersItem> callback) {
            super(appContext, progressCallback, showErrorMessage);
            this.callback = callback;
        }

        /**
         * A true Status calls onSuccess. Otherwise handleResponse gets the server's ErrorCode and
         * ErrorMessage and a retry hook. onFinish runs after either branch.
         */
        @Override
        public void onResponse(Response<AllUsersItem> response) {
            AllUsersItem value = response.body();
            if (value.Status) {
                callback.onSuccess(value);

            } else
                callback.handleResponse(value.ErrorCode, value.ErrorMessage, true, new RetryFetchUsersCallback(this));

            callback.onFinish();
        }

        class RetryFetchUsersCallback implements DoneCallback {
            private final FetchUsersCallback parentClass;

            RetryFetchUsersCallback(FetchUsersCallback parent) {
                this.parentClass = parent;
            }

            @Override
            public void onDone() {
                // The retry rebuilds the request through fetchAllUsers with the same callback, so
                // the token is read again.
                UserRepository.this.fetchAllUsers(parentClass.callback);
            }
        }
    }

    /**
     * Keeps the mail parameter alongside the callback so that the retry can resend the same
     * request.
     */
    class OpenFromMailCallback extends ErrorHandlingCallback<OpenFromMailItem> {
        private final ProgressCallback callback;
        private final String param;

        OpenFromMailCallback(Context appContext, ProgressCallback<OpenFromMailItem> progressCallback, boolean showErrorMessage, ProgressCallback<OpenFromMailItem> callback, String param) {
            super(appContext, progressCallback, showErrorMessage);
            this.callback = callback;
            this.param = param;
        }

        @Override
        public void onResponse(Response<OpenFromMailItem> response) {
            // Same flow as FetchUsersCallback: success goes to onSuccess, a failure goes to
            // handleResponse with a retry hook, and onFinish follows either way.
            OpenFromMailItem value = response.body();
            if (value.Status) {
                callback.onSuccess(value);

            } else
                callback.handleResponse(value.ErrorCode, value.ErrorMessage, true, new RetryOpenFromMailCallback(this));

            callback.onFinish();
        }

        class RetryOpenFromMailCallback implements DoneCallback {
            private final OpenFromMailCallback parentClass;

            RetryOpenFromMailCallback(OpenFromMailCallback parent) {
                this.parentClass = parent;
            }

            @Override
            public void onDone() {
                // Reruns openFromMail with the stored param and callback, which builds a new
                // parameter object with the current token.
                UserRepository.this.openFromMail(parentClass.param, parentClass.callback);
            }
        }
    }
}
