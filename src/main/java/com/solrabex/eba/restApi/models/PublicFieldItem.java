/*
 * Name and value pair of strings, mapped from the JSON keys nameField and valueField; either one
 * is null when its key is absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublicFieldItem {
    @Expose
    @SerializedName("nameField")
    public String nameField;
    @Expose
    @SerializedName("valueField")
    public String valueField;
}
