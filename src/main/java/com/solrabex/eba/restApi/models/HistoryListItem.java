/*
 * History entry holding a date string and an Integer Type code, which is null when absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryListItem {

    @SerializedName("Date")
    @Expose
    public String Date;

    @SerializedName("Type")
    @Expose
    public Integer Type;

}
