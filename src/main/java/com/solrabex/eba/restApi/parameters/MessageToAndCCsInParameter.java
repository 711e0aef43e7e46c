/*
 * Asks for the To and CC recipients of one message, given by its id.
 */
package com.solrabex.eba.restApi.parameters;

public class MessageToAndCCsInParameter extends BaseParameter {
    public Integer MessageId;
}
