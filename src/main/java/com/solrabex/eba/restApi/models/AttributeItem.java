/*
 * Name/value string pair read from JSON, with a primitive IsDate flag that reads false when the
 * key is absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttributeItem {

    @SerializedName("Name")
    @Expose
    public String Name;

    @SerializedName("Value")
    @Expose
    public String Value;

    @SerializedName("IsDate")
    @Expose
    public boolean IsDate;
}
