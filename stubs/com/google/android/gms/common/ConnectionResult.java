// Stand-in for com.google.android.gms:play-services-base (not served by any registry): the availability codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
