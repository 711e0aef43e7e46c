/*
 * Asks for the messages tied to one process, given by a nullable process id.
 */
package com.solrabex.eba.restApi.parameters;

public class MessagesByProcessParameter extends BaseParameter {
    public Integer ProcessId;
}
