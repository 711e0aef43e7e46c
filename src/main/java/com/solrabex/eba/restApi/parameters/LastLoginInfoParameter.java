/*
 * Reports the device alias, OS, device id and last login date together with the token.
 */
package com.solrabex.eba.restApi.parameters;

public class LastLoginInfoParameter extends BaseParameter {
    public String Alias;
    public String Os;
    public String DeviceId;
    public String LastLoginDate;
}
