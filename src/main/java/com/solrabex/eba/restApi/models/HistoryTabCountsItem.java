/*
 * Response model giving counts for three history groups.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryTabCountsItem extends StatusInfoItem {

    /**
     * The JSON key is SendItems while the field is SentItems, so keep the annotation when
     * renaming.
     */
    @SerializedName("SendItems")
    @Expose
    public Integer SentItems;

    @SerializedName("Approves")
    @Expose
    public Integer Approves;

    @SerializedName("Notifications")
    @Expose
    public Integer Notifications;

}
