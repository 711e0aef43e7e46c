/*
 * Request that names one delegation by its id, sent with the inherited token.
 */
package com.solrabex.eba.restApi.parameters;

public class DeleteDelegationParameter extends BaseParameter {
    public int DelegationId;
}
