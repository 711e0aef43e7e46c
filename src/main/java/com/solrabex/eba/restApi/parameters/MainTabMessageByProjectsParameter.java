/*
 * Asks for messages grouped by project, for a list type that may be null.
 */
package com.solrabex.eba.restApi.parameters;

public class MainTabMessageByProjectsParameter extends BaseParameter {
    public Integer ListType;

}
