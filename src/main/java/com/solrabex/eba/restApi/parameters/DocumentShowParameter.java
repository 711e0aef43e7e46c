/*
 * Request that identifies a process request by its process id and request id.
 */
package com.solrabex.eba.restApi.parameters;

public class DocumentShowParameter extends BaseParameter {
    public int ProcessId;
    public int RequestId;
}
