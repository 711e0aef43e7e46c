/*
 * Request to add a delegation for a user and position over a date range, with permission flags and
 * a list of processes.
 */
package com.solrabex.eba.restApi.parameters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DelegationAddParameter extends BaseParameter {
  @Expose
  @SerializedName("User")
  public String User;
  @Expose
  @SerializedName("Position")
  public String Position;
  @Expose
  @SerializedName("StartDate")
  public String StartDate;
  @Expose
  @SerializedName("EndDate")
  public String EndDate;
  /**
   * DelType is an Integer, so it stays null unless set, while the three booleans below default to
   * false.
   */
  @Expose
  @SerializedName("DelType")
  public Integer DelType;
  @Expose
  @SerializedName("NoExpire")
  public boolean NoExpire;
  @Expose
  @SerializedName("StartAProcessPermission")
  public boolean StartAProcessPermission;
  @Expose
  @SerializedName("ApprovePermission")
  public boolean ApprovePermission;
  /**
   * The Process array stays null until it is assigned.
   */
  @Expose
  @SerializedName("Process")
  public String[] Process;
}
