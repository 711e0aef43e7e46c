/*
 * New-message model with a token, reply id, subject, content, importance, process and request ids
 * as Strings, and To and CC recipient arrays.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.SerializedName;

public class MessageNewItem {

    @SerializedName("Token")
    public String Token;

    @SerializedName("ReplyId")
    public int ReplyId;

    @SerializedName("Subject")
    public String Subject;

    @SerializedName("MessageContent")
    public String MessageContent;

    @SerializedName("Important")
    public boolean Important;

    @SerializedName("ProcessId")
    public String ProcessId;

    @SerializedName("RequestId")
    public String RequestId;

    @SerializedName("TOList")
    public String[] TOList;

    @SerializedName("CCList")
    public String[] CCList;

}
