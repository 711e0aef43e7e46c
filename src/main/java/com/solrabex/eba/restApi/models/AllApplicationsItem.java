/*
 * Gson response model that adds an application node tree (NodeItem) and untyped WorkflowParameters
 * to StatusInfoItem's members.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllApplicationsItem extends StatusInfoItem {

    @SerializedName("NodeItem")
    @Expose
    public ApplicationNodeItem NodeItem;

    @SerializedName("WorkflowParameters")
    @Expose
    public Object WorkflowParameters;
}
