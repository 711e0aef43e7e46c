/*
 * Process and request id pair plus the inherited token, used for an events request.
 */
package com.solrabex.eba.restApi.parameters;

public class EventParameter extends BaseParameter {
    public int ProcessId;
    public int RequestId;
}
