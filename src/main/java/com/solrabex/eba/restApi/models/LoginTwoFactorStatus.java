/*
 * Response model with an Enabled flag for two-factor login; it is primitive, so false when absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginTwoFactorStatus extends StatusInfoItem {

    @SerializedName("Enabled")
    @Expose
    public boolean Enabled;

}
