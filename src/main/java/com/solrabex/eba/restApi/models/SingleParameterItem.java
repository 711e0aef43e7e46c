/*
 * Status reply from StatusInfoItem that carries one string result under the key ReturnValue.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleParameterItem extends StatusInfoItem{
    @Expose
    @SerializedName("ReturnValue")
    public String ReturnValue;
}
