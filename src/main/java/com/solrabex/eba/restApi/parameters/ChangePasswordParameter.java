/*
 * Password change request with the current password, the new password entered twice, and the
 * inherited token.
 */
package com.solrabex.eba.restApi.parameters;

public class ChangePasswordParameter extends BaseParameter {
    public String CurrentPassword;
    public String NewPassword;
    public String NewPasswordAgain;
}
