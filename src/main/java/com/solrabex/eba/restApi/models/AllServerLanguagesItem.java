/*
 * Response model wrapping a ServerLanguageItem list under the key Languages; the list starts
 * empty, so an absent key gives no entries.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllServerLanguagesItem extends StatusInfoItem {

    @SerializedName("Languages")
    @Expose
    public List<ServerLanguageItem> Languages = new ArrayList<>();

}
