/*
 * Position entry read from the JSON keys idField and descriptionField, with the selection flag
 * inherited from SelectableItem.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PositionItem extends SelectableItem{
    @Expose
    @SerializedName("idField")
    public String id;
    @Expose
    @SerializedName("descriptionField")
    public String description;
}
