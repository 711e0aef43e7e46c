/*
 * Server reply that holds the status fields of StatusInfoItem plus three notification settings
 * stored as ints.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationPropertiesItem extends  StatusInfoItem{
    /**
     * All three are plain ints, so a key missing from the reply reads as 0.
     */
    @Expose
    @SerializedName("HasApprove")
    public int HasApprove;
    @Expose
    @SerializedName("HasMessage")
    public int HasMessage;
    @Expose
    @SerializedName("HasNotification")
    public int HasNotification;
}
