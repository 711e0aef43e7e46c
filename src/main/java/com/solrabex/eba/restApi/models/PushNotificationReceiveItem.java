/*
 * Payload of a received push notification, mapped from lowercase JSON keys onto capitalised Java
 * fields; only body keeps the case of its key.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationReceiveItem {
    @Expose
    @SerializedName("alert")
    public String Alert;
    @Expose
    @SerializedName("body")
    public String body;
    /**
     * ProcessId, RequestId and Badge are ints, so a missing key yields 0 rather than null.
     */
    @Expose
    @SerializedName("processId")
    public int ProcessId;
    @Expose
    @SerializedName("requestId")
    public int RequestId;


    @Expose
    @SerializedName("alias")
    public String Alias;
    @Expose
    @SerializedName("badge")
    public int Badge;
    /**
     * The timestamp is kept as raw text and is not parsed here.
     */
    @Expose
    @SerializedName("timeStamp")
    public String TimeStamp;
    @Expose
    @SerializedName("type")
    public String Type;
    @Expose
    @SerializedName("userId")
    public String UserId;
}
