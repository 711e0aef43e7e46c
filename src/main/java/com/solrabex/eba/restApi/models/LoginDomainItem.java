/*
 * Login domain entry pairing a Name with a Value, both strings read from keys of the same names.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginDomainItem {

    @SerializedName("Value")
    @Expose
    public String Value;

    @SerializedName("Name")
    @Expose
    public String Name;
}
