/*
 * Response model wrapping a ProjectItem list under the key Projects; the list is empty when that
 * key is missing.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllProjectsItem extends StatusInfoItem {

    @SerializedName("Projects")
    @Expose
    public List<ProjectItem> Projects = new ArrayList<>();
}
