/*
 * Request that opens the node with NodeId and, if the flag is set, also starts a process.
 */
package com.solrabex.eba.restApi.parameters;

public class OpenApplicationParameter extends BaseParameter {
  public int NodeId;
  public boolean StartProcess;
}
