/*
 * Event entry with an id, display text, icon name and a Confirm flag.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventItem {

    @SerializedName("Confirm")
    @Expose
    public Boolean Confirm;

    @SerializedName("IconName")
    @Expose
    public String IconName;

    @SerializedName("Id")
    @Expose
    public Integer Id;

    @SerializedName("Text")
    @Expose
    public String Text;

    /**
     * Set to true at the start, so a missing key leaves it true; an explicit JSON null sets it to
     * null.
     */
    @SerializedName("FastApprove")
    @Expose
    public Boolean FastApprove = true;
}
