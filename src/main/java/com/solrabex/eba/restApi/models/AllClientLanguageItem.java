/*
 * Response model mapping the ClientLanguage array to key/value entries; the list starts empty, so
 * an absent key gives no entries.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllClientLanguageItem extends StatusInfoItem {

    @SerializedName("ClientLanguage")
    @Expose
    public List<ClientLanguage> ClientLanguage = new ArrayList<>();

}
