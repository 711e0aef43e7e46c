/*
 * Response model carrying ShowRememberMe; as a primitive boolean it reads false when the key is
 * missing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRememberMeStatus extends StatusInfoItem {

    @SerializedName("ShowRememberMe")
    @Expose
    public boolean ShowRememberMe;

}
