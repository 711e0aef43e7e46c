/*
 * Response model holding taken delegations, read from the JSON key UserReqProperties; the field
 * name does not match that key.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllDelegationTakenItem extends StatusInfoItem {

    @SerializedName("UserReqProperties")
    @Expose
    public List<DelegationTakenItem> TakenDelegations = new ArrayList<>();
}
