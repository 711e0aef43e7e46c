/*
 * Paged message query by list type, search text and project name.
 */
package com.solrabex.eba.restApi.parameters;

public class MainTabMessageParameter extends BaseParameter {
    public Integer ListType;

    public int Index;
    public String SearchText;
    public String ProjectName;
}
