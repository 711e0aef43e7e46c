/*
 * Project entry read from the JSON keys nameField and descriptionField, with the selection flag
 * inherited from SelectableItem.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectItem  extends SelectableItem{
    @Expose
    @SerializedName("nameField")
    public String name;
    @Expose
    @SerializedName("descriptionField")
    public String description;
}
