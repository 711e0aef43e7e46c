/*
 * Carries a single string, Param, alongside the inherited token.
 */
package com.solrabex.eba.restApi.parameters;

public class OpenFromMailParameter extends BaseParameter {
    public String Param;
}
