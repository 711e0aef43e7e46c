/*
 * Response model returning a TransactionUUID string for mobile signing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitializeMobileSignItem extends StatusInfoItem {

    @SerializedName("TransactionUUID")
    @Expose
    public String TransactionUUID;

}
