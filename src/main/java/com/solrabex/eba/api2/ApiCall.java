/*
 * Request handle whose outcome is delivered to an ErrorHandlingCallback.
 */
package com.solrabex.eba.api2;

import com.solrabex.eba.api.callback.ErrorHandlingCallback;

public interface ApiCall<T> {
    void enqueue(ErrorHandlingCallback<T> callback);
}
