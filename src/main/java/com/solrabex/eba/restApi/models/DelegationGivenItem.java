/*
 * One delegation the user has given, read from JSON keys with a Field suffix; every value except
 * id arrives as a String, including dates and permission flags.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DelegationGivenItem {

    @SerializedName("idField")
    @Expose
    public Integer id;

    @SerializedName("positionField")
    @Expose
    public String position;

    @SerializedName("expireDateField")
    @Expose
    public String expireDate;

    @SerializedName("activeField")
    @Expose
    public String active;

    @SerializedName("descriptionField")
    @Expose
    public String description;

    @SerializedName("approvePermissionField")
    @Expose
    public String approvePermission;

    @SerializedName("startaprocessPermissionField")
    @Expose
    public String startaprocessPermission;

    @SerializedName("processField")
    @Expose
    public String process;

    @SerializedName("startDateField")
    @Expose
    public String startDate;

    public String SectionHeader;

    /**
     * Same as SectionHeader; this primitive long starts at 0.
     */
    public long SectionId;

}
