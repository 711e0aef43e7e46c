/*
 * Reply with per-tab counts and the status fields of StatusInfoItem; the counts are Integer, so an
 * absent key leaves null, not 0.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TabsCountItem extends StatusInfoItem{
    @Expose
    @SerializedName("All")
    public Integer All;
    @Expose
    @SerializedName("Approves")
    public Integer Approves;
    @Expose
    @SerializedName("Messages")
    public Integer Messages;
    @Expose
    @SerializedName("Notifications")
    public Integer Notifications;
}
