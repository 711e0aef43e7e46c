/*
 * Response model returning users and their visibility entries in two separate lists, both empty by
 * default; nothing here links entries across the lists.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllUsersItem extends StatusInfoItem {

    @SerializedName("Users")
    @Expose
    public List<UserItem> Users = new ArrayList<>();

    @SerializedName("Visibilities")
    @Expose
    public List<UserVisibilityItem> Visibilities = new ArrayList<>();

}
