/*
 * Pair of process and request ids, held in the list of DeleteNotificationParameter.
 */
package com.solrabex.eba.restApi.parameters;

public class ProcessRequest {
    public int ProcessId;
    public int RequestId;
}
