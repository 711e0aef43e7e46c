/*
 * Per-project summary with a caption, color, count and name, filled from JSON keys that end in
 * Field.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProcessByProjects {
    @Expose
    @SerializedName("captionField")
    public String Caption;
    @Expose
    @SerializedName("colorField")
    public String Color;
    @Expose
    @SerializedName("countField")
    public int Count;
    @Expose
    @SerializedName("nameField")
    public String Name;
}
