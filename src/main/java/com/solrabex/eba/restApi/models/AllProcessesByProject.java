/*
 * Response model listing ProcessByProjects under Processes; the list has no initializer, so it is
 * null when absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllProcessesByProject extends StatusInfoItem {

    @SerializedName("Processes")
    @Expose
    public List<ProcessByProjects> Processes;

}
