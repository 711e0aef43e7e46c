/*
 * Asks for the history of one process, given by its id.
 */
package com.solrabex.eba.restApi.parameters;

public class ProcessHistoryParameter extends BaseParameter {
    public int ProcessId;
}
