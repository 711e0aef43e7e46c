/*
 * Token details from a login response; the JSON keys with a Field suffix match the field names
 * exactly.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginToken {

    @SerializedName("idField")
    @Expose
    public String idField;

    @SerializedName("usernameField")
    @Expose
    public String usernameField;

    @SerializedName("languageField")
    @Expose
    public String languageField;

    @SerializedName("userIdField")
    @Expose
    public String userIdField;

    @SerializedName("webDelegationField")
    @Expose
    public Boolean webDelegationField;

    /**
     * Defaults to false when the key is absent, but an explicit JSON null still sets it to null.
     */
    @SerializedName("twoFactorAuthenticationEnabledField")
    @Expose
    public Boolean twoFactorAuthenticationEnabledField = false;

    @SerializedName("mFAParamsField")
    @Expose
    public String mFAParamsField;

    /**
     * Starts at -1, and that value stays when the key is missing.
     */
    @SerializedName("delegationIdField")
    @Expose
    public Integer delegationIdField = -1;

}
