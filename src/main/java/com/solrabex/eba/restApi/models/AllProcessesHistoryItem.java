/*
 * Response model for process history laid out as a table: rows in Items and column definitions in
 * Columns.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllProcessesHistoryItem extends StatusInfoItem {

    @SerializedName("Items")
    @Expose
    public List<ProcessHistoryItem> Items = new ArrayList<>();

    @SerializedName("Columns")
    @Expose
    public List<ProcessHistoryColumnItem> Columns = new ArrayList<>();

    /**
     * Boxed Integer, so it is null when the key is absent, while both lists default to empty.
     */
    @SerializedName("ApproverDescription")
    @Expose
    public Integer ApproverDescription;

}
