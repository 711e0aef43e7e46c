/*
 * A process request as shown in a list, read from JSON whose keys match the Java names except for
 * the two show flags. Attributes and Events start as empty lists and isSelected starts as false. A
 * payload that omits those keys still leaves non-null lists and a false flag, but an explicit JSON
 * null overwrites them.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProcessItem {
    @Expose
    @SerializedName("Attributes")
    public List<AttributeItem> Attributes=new ArrayList<>();
    @Expose
    @SerializedName("Date")
    public String Date;
    @Expose
    @SerializedName("Events")
    public List<EventItem> Events=new ArrayList<>();
    @Expose
    @SerializedName("IsSeen")
    public Boolean IsSeen;
    @Expose
    @SerializedName("OwnedById")
    public String OwnedById;
    @Expose
    @SerializedName("ProcessId")
    public Integer ProcessId;
    @Expose
    @SerializedName("ProjectName")
    public String ProjectName;
    @Expose
    @SerializedName("RequestId")
    public Integer RequestId;
    @Expose
    @SerializedName("StatusId")
    public Integer StatusId;
    @Expose
    @SerializedName("StatusName")
    public String StatusName;
    @Expose
    @SerializedName("TotalCount")
    public Integer TotalCount;
    /**
     * A plain int, so an absent key reads as 0, which is the value OwnedStatusItem names
     * NOT_OWNED.
     */
    @Expose
    @SerializedName("OwnedStatus")
    public int OwnedStatus;
    @Expose
    @SerializedName("Type")
    public Integer Type;
    @Expose
    @SerializedName("RequestDate")
    public String RequestDate;
    @Expose
    @SerializedName("ProjectCaption")
    public String ProjectCaption;
    /**
     * The Java name differs from the JSON key ShowEvents, so trace server data by the key, not the
     * field name.
     */
    @Expose
    @SerializedName("ShowEvents")
    public boolean OwnRequestShowEvents;
    /**
     * The Java name differs from the JSON key ShowFlowgraph.
     */
    @Expose
    @SerializedName("ShowFlowgraph")
    public boolean IsShowFlowScheme;

    @Expose
    @SerializedName("IsSelected")
    public Boolean isSelected=false;
}
