/*
 * Request for the flow-graph image of a process at a given scale, plus four further int fields.
 */
package com.solrabex.eba.restApi.parameters;

public class FlowGraphImageParameter extends BaseParameter {
    public int ProcessId;
    public int Scale;
    public int A;
    public int R;
    public int G;
    public int B;
}
