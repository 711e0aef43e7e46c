/*
 * Response model with user, request, process, event and message ids, a process filter and
 * delegation details.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenFromMailItem extends StatusInfoItem {

    @SerializedName("User")
    @Expose
    public String User;

    /**
     * All ids here are primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("RequestID")
    @Expose
    public int RequestID;

    @SerializedName("ProcessID")
    @Expose
    public int ProcessID;

    @SerializedName("EventID")
    @Expose
    public int EventID;

    @SerializedName("MessageID")
    @Expose
    public int MessageID;

    @SerializedName("ProcessFilter")
    @Expose
    public String ProcessFilter;

    /**
     * Delegated defaults to false, while DelegationFrom and DelegationFromUser are null when their
     * keys are absent.
     */
    @SerializedName("Delegated")
    @Expose
    public boolean Delegated;

    @SerializedName("DelegationFrom")
    @Expose
    public String DelegationFrom;

    @SerializedName("DelegationFromUser")
    @Expose
    public String DelegationFromUser;

    @SerializedName("DelegationID")
    @Expose
    public int DelegationID;

    @SerializedName("DelegationFromType")
    @Expose
    public int DelegationFromType;
}
