/*
 * Response model giving process and request ids and an AppUrl; the Integer ids are null when their
 * keys are missing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationDetailItem extends StatusInfoItem {

    @SerializedName("ProcessId")
    @Expose
    public Integer ProcessId;

    @SerializedName("RequestId")
    @Expose
    public Integer RequestId;

    @SerializedName("AppUrl")
    @Expose
    public String AppUrl;

}
