/*
 * Paged query for the All tab, filtered by project, search text and delegation.
 */
package com.solrabex.eba.restApi.parameters;

public class MainTabAllParameter extends BaseParameter {
    public int Index;
    public String ProjectName;
    public String SearchText;
    public int delegationId;
}
