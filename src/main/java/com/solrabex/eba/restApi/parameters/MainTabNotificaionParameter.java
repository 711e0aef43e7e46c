/*
 * Paged notification query with search text and a delegation id.
 */
package com.solrabex.eba.restApi.parameters;

public class MainTabNotificaionParameter extends BaseParameter {
    public int Index;
    public String SearchText;
    public int delegationId;
}
