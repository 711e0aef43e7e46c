/*
 * One delegation taken from another user, read from JSON keys with a Field suffix: user id,
 * notification and approval counts, owner type, login status, two permission flags, and process
 * and menu filters.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DelegationTakenItem {

    @SerializedName("userIDField")
    @Expose
    public String userID;

    @SerializedName("notificationsField")
    @Expose
    public Integer notifications;

    @SerializedName("approvalsField")
    @Expose
    public Integer approvals;

    @SerializedName("ownerTypeField")
    @Expose
    public Integer ownerType;

    @SerializedName("descriptionField")
    @Expose
    public String description;

    @SerializedName("delegationToField")
    @Expose
    public String delegationTo;

    @SerializedName("idField")
    @Expose
    public Integer id;

    @SerializedName("loginStatusField")
    @Expose
    public Integer loginStatus;

    /**
     * The boxed Boolean permissions stay null when missing, so check for null before unboxing
     * them.
     */
    @SerializedName("approveProcessPermissionField")
    @Expose
    public Boolean approveProcessPermission;

    @SerializedName("startAProcessPermissionField")
    @Expose
    public Boolean startAProcessPermission;

    /**
     * Both lists start empty, but an explicit JSON null replaces them with null.
     */
    @SerializedName("processFilterField")
    @Expose
    public List<String> processFilter = new ArrayList<>();

    @SerializedName("applicationMenuAllowedField")
    @Expose
    public List<String> applicationMenuAllowed = new ArrayList<>();

}
