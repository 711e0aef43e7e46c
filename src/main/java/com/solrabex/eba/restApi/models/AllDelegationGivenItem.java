/*
 * Response model that splits given delegations by JSON key into full, position-based and
 * process-based lists, all holding DelegationGivenItem.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllDelegationGivenItem extends StatusInfoItem {

    /**
     * The Java names are plural and the JSON keys singular, so renaming a field must keep its
     * annotation; each list stays empty when its key is missing.
     */
    @SerializedName("FullDelegation")
    @Expose
    public List<DelegationGivenItem> FullDelegations = new ArrayList<>();

    @SerializedName("PositionBasedDelegation")
    @Expose
    public List<DelegationGivenItem> PositionBasedDelegations = new ArrayList<>();

    @SerializedName("ProcessBasedDelegation")
    @Expose
    public List<DelegationGivenItem> ProcessBasedDelegations = new ArrayList<>();

}
