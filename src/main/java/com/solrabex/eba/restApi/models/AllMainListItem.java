/*
 * Response model for the main list: MainListItem entries plus a Count.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllMainListItem extends StatusInfoItem {

    /**
     * Boxed Integer, so it stays null when the key is absent, while the list defaults to empty.
     */
    @SerializedName("Count")
    @Expose
    public Integer Count;

    @SerializedName("MainObjectList")
    @Expose
    public List<MainListItem> MainObjectList = new ArrayList<>();

}
