/*
 * Holds a single field name, read from the JSON key fieldNameField.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserVisibilityItem {
    @Expose
    @SerializedName("fieldNameField")
    public String fieldNameField;

}
