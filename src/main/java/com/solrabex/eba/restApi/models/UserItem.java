/*
 * User entry with an id, first and last name, profession, department and mail, read from JSON keys
 * with a Field suffix and selectable through SelectableItem. Each string is null when its key is
 * absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserItem extends SelectableItem{
    @Expose
    @SerializedName("idField")
    public String id;
    @Expose
    @SerializedName("firstnameField")
    public String firstname;
    @Expose
    @SerializedName("lastnameField")
    public String lastname;
    @Expose
    @SerializedName("professionNameField")
    public String professionName;
    @Expose
    @SerializedName("departmentNameField")
    public String departmentName;
    @Expose
    @SerializedName("mailField")
    public String mail;
}
