/*
 * Paged query for the approvals tab, with search text and a delegation id.
 */
package com.solrabex.eba.restApi.parameters;

public class MainTabApproveParameter extends BaseParameter {
    public int Index;
    public String SearchText;
    public int delegationId;
}
