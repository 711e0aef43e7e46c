/*
 * Request to log in through the delegation with the given id.
 */
package com.solrabex.eba.restApi.parameters;

public class LoginAsDelegationParameter extends BaseParameter {
    public int DelegationId;
}
