/*
 * Language option from the server, with a description, a name, an optional version code and a flag
 * for the Google button.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerLanguageItem {
    @Expose
    @SerializedName("descriptionField")
    public String Description;
    @Expose
    @SerializedName("nameField")
    public String Name;
    @Expose
    @SerializedName("versionCodeField")
    public String VersionCode = null;
    /**
     * Starts as false, so an absent key yields false rather than null, though an explicit JSON
     * null still sets it to null.
     */
    @Expose
    @SerializedName("showGoogleButtonField")
    public Boolean ShowGoogleButton = false;
}
