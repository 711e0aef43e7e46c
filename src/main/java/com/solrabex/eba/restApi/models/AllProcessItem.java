/*
 * Response model for a process list with a count, an events flag and ownership details, on top of
 * StatusInfoItem.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllProcessItem extends StatusInfoItem {

    @SerializedName("Processes")
    @Expose
    public List<ProcessItem> Processes = new ArrayList<>();

    @SerializedName("Count")
    @Expose
    public Integer Count;

    /**
     * The JSON key ShowEvents fills a field named OwnRequestShowEvents; it is primitive, so an
     * absent key means false.
     */
    @SerializedName("ShowEvents")
    @Expose
    public boolean OwnRequestShowEvents;

    @SerializedName("OwnedById")
    @Expose
    public String OwnedById;

    /**
     * Primitive int defaults to 0 when absent, while the boxed Count stays null.
     */
    @SerializedName("OwnedStatus")
    @Expose
    public int OwnedStatus;
}
