/*
 * Request that marks one message, given by its id, as seen.
 */
package com.solrabex.eba.restApi.parameters;

public class IsSeenMessageParameter extends BaseParameter {
    public int MessageId;
}
