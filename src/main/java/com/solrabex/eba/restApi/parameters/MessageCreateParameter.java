/*
 * New message with To and CC lists, subject, content and importance; ProcessId and RequestId are
 * strings here, and ReplyId may be null.
 */
package com.solrabex.eba.restApi.parameters;

public class MessageCreateParameter extends BaseParameter {


    public String[] TOList;
    public String[] CCList;
    public String ProcessId;
    public String Subject;
    public String MessageContent;
    public String RequestId;
    public boolean Important;
    public Integer ReplyId;

}
