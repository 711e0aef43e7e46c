/*
 * Response model listing login domains as name/value pairs, plus a DomainVisible flag.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllLoginDomainItem extends StatusInfoItem {

    @SerializedName("Domains")
    @Expose
    public List<LoginDomainItem> Domains = new ArrayList<>();

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @SerializedName("DomainVisible")
    @Expose
    public boolean DomainVisible;
}
