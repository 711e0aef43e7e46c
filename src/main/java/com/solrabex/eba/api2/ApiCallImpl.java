/*
 * Runs a Retrofit Call asynchronously and sorts its outcome into the handler methods of an
 * ErrorHandlingCallback. Replies are split by HTTP status, and failures with no usable reply are
 * split into I/O errors and everything else.
 */
package com.solrabex.eba.api2;

import java.io.IOException;
import java.util.concurrent.Executor;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ApiCallImpl<T> implements ApiCall<T> {
    private final Call<T> call;
    private final Executor callbackExecutor;

    ApiCallImpl(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void enqueue(ErrorHandlingCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                int code = response.code();

                // The 401 test must stay ahead of the general 4xx range, or 401 would reach
                // onHttpError. For example, 204 goes to onResponse, 404 to onHttpError, 503 to
                // onServerError and a 3xx code to onUnexpectedError.
                if (code >= 200 && code < 300) {
                        // 2xx - successful response
                    callback.onResponse(response);
                }
                else if (code == 401) {
                        // 401 - unauthenticated
                    callback.onUnauthenticated(response);
                }
                else if (code >= 400 && code < 500) {
                        // 4xx - client error
                    callback.onHttpError(response);
                }
                else if (code >= 500 && code < 600) {
                        // 5xx - server error
                    callback.onServerError(response);
                }
                else {
                        // unexpected error
                    callback.onUnexpectedError(new RuntimeException(
                            "Unexpected response " + response));
                }
            }

            // Called when no HTTP reply was obtained or the reply could not be converted;
            // IOException covers connection failures and timeouts.
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                    // network connection errors
                if (t instanceof IOException) {
                    callback.onNetworkError((IOException) t);
                }
                else {
                        // others
                    callback.onUnexpectedError(t);
                }
            }
        });
    }

    /**
     * A Retrofit Call can be executed only once, so a repeat needs a clone wrapping a fresh copy
     * of the underlying call.
     */
    @Override
    public ApiCall<T> clone() {
        return new ApiCallImpl<>(call.clone(), callbackExecutor);
    }
}
