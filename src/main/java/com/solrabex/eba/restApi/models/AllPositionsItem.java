/*
 * Response model wrapping a PositionItem list under the key Positions; the list is empty when that
 * key is missing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllPositionsItem extends StatusInfoItem {

    @SerializedName("Positions")
    @Expose
    public List<PositionItem> Positions = new ArrayList<>();
}
