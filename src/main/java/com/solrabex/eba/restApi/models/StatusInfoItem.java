/*
 * Common reply header with a success flag, an error code and an error message, each nullable,
 * built on BaseModelItem and extended by other reply types.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusInfoItem extends BaseModelItem{
    @Expose
    @SerializedName("Status")
    public Boolean Status;
    @Expose
    @SerializedName("ErrorCode")
    public Integer ErrorCode;
    @Expose
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
