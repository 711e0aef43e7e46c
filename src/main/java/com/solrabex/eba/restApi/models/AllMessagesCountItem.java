/*
 * Response model carrying a message Count; as a primitive int it reads 0 when the key is missing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllMessagesCountItem extends StatusInfoItem {

    @SerializedName("Count")
    @Expose
    public int Count;
}
