/*
 * Request that deletes one message, identified by its id and message type.
 */
package com.solrabex.eba.restApi.parameters;

public class MessageDeleteParameter extends BaseParameter {

    public int MessageId;
    public int MessageType;

}
