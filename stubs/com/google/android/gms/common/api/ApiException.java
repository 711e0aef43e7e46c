// Stand-in for com.google.android.gms:play-services-base (not served by any registry): a failed Google API call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
