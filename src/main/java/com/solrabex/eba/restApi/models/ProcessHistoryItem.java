/*
 * One row of a process's history as received in JSON, with each Java field named exactly as its
 * JSON key. Every field is a boxed type, a String or an Object. Any key missing from the payload
 * therefore leaves null rather than a zero or false default, so readers must null-check before
 * unboxing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProcessHistoryItem {

    @Expose
    @SerializedName("approverDescriptionField")
    public String approverDescriptionField;
    @Expose
    @SerializedName("approverField")
    public Integer approverField;
    @Expose
    @SerializedName("approverHiddenField")
    public Boolean approverHiddenField;
    @Expose
    @SerializedName("approverUserIdField")
    public String approverUserIdField;
    @Expose
    @SerializedName("descriptionField")
    public String descriptionField;
    @Expose
    @SerializedName("iconField")
    public String iconField;
    @Expose
    @SerializedName("itemTypeField")
    public Integer itemTypeField;
    @Expose
    @SerializedName("ownedDateField")
    public Object ownedDateField;
    @Expose
    @SerializedName("ownedStatusField")
    public Integer ownedStatusField;
    @Expose
    @SerializedName("positionField")
    public String positionField;
    @Expose
    @SerializedName("reasonField")
    public String reasonField;
    @Expose
    @SerializedName("relationTypeField")
    public Integer relationTypeField;
    /**
     * Request and response dates are kept as the raw JSON text, and no date parsing happens in
     * this class.
     */
    @Expose
    @SerializedName("requestDateField")
    public String requestDateField;
    @Expose
    @SerializedName("requestIdField")
    public Integer requestIdField;
    @Expose
    @SerializedName("requestTypeField")
    public Integer requestTypeField;
    @Expose
    @SerializedName("responseDateField")
    public String responseDateField;
    @Expose
    @SerializedName("statusField")
    public Integer statusField;
    @Expose
    @SerializedName("subProcessIdField")
    public Integer subProcessIdField;
    @Expose
    @SerializedName("textField")
    public String textField;
    @Expose
    @SerializedName("userIdField")
    public String userIdField;
    @Expose
    @SerializedName("visibleField")
    public Boolean visibleField;
}
