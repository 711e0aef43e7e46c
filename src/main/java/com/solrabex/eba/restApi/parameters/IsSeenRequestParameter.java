/*
 * Request that marks a process request, given by process and request id, as seen.
 */
package com.solrabex.eba.restApi.parameters;

public class IsSeenRequestParameter extends BaseParameter {
    public int ProcessId;
    public int RequestId;
}
