/*
 * Response model wrapping one MessageToAndCCItem with To and CC user lists; it is null if the key
 * is absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllMessageToAndCCItem extends StatusInfoItem {

    @SerializedName("MessageToAndCC")
    @Expose
    public MessageToAndCCItem MessageToAndCC;
}
