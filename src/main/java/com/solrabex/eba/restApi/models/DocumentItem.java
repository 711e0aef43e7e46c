/*
 * Document entry with a link string and its public fields as a PublicFieldItem list, which is
 * empty when absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DocumentItem {

    @SerializedName("linkField")
    @Expose
    public String linkField;

    @SerializedName("publicFieldsField")
    @Expose
    public List<PublicFieldItem> publicFields = new ArrayList<>();

}
