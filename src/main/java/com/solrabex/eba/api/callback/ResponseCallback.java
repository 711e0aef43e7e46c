package com.solrabex.eba.api.callback;

import k.l;

/**
 * Single-method callback that is handed the l<T> result of a call.
 */
public interface ResponseCallback<T> {
    void onResponse(l<T> response);
}
