/*
 * Asks for the message count of one process, given by a nullable process id.
 */
package com.solrabex.eba.restApi.parameters;

public class MessagesCountByProcessParameter extends BaseParameter {
    public Integer ProcessId;
}
