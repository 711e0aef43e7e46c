/*
 * Sends the device alias, id, OS and login date with three notification settings held as ints.
 */
package com.solrabex.eba.restApi.parameters;

public class PushNotSetProperties extends BaseParameter {

    public String Alias;
    public String DeviceId;
    public String LastLoginDate;
    public String Os;
    public int HasNotification;
    public int HasMessage;
    public int HasApprove;
}
