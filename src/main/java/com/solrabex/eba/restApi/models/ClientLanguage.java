/*
 * Key/value string pair read from the keys keyField and valueField; AllClientLanguageItem holds a
 * list of these.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientLanguage {

    @SerializedName("keyField")
    @Expose
    public String Key;

    @SerializedName("valueField")
    @Expose
    public String Value;
}
