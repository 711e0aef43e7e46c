/*
 * Login response whose JSON key Token holds the LoginToken details.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginItem extends StatusInfoItem {

    @SerializedName("Token")
    @Expose
    public LoginToken LoginToken;
}
