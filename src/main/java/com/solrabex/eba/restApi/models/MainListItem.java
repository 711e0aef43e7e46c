/*
 * Main-list entry with slots for an approval, a notification and a message, plus a Type code and a
 * Date string; slots whose keys are absent stay null.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MainListItem {

    @SerializedName("Approve")
    @Expose
    public ProcessItem Approve;

    @SerializedName("Notification")
    @Expose
    public ProcessItem Notification;

    @SerializedName("Message")
    @Expose
    public MessageItem Message;

    @SerializedName("Type")
    @Expose
    public Integer Type;

    @SerializedName("Date")
    @Expose
    public String Date;

}
