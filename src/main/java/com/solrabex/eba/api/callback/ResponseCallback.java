package com.solrabex.eba.api.callback;

import retrofit2.Response;

/**
 * Single-method callback that is handed the Response<T> result of a call.
 */
public interface ResponseCallback<T> {
    void onResponse(Response<T> response);
}
