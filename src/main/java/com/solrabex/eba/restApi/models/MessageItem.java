/*
 * Message read from JSON with sender, subject, content, read and importance flags, linked process
 * and request ids, a type, a sent date and nested messages in Childs.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageItem {

    @SerializedName("Id")
    @Expose
    public Integer Id;

    @SerializedName("From")
    @Expose
    public String From;

    @SerializedName("Subject")
    @Expose
    public String Subject;

    @SerializedName("Content")
    @Expose
    public String Content;

    @SerializedName("Description")
    @Expose
    public String Description;

    @SerializedName("IsRead")
    @Expose
    public Boolean IsRead;

    @SerializedName("Important")
    @Expose
    public Boolean Important;

    @SerializedName("ProcessId")
    @Expose
    public Integer ProcessId;

    @SerializedName("RequestId")
    @Expose
    public Integer RequestId;

    @SerializedName("Type")
    @Expose
    public Integer Type;

    /**
     * No initializer, so it is null rather than empty when the key is missing.
     */
    @SerializedName("Childs")
    @Expose
    public List<MessageItem> Childs;

    @SerializedName("SentDate")
    @Expose
    public String SentDate;

    public boolean isChildMessage;

    public Integer parentId;
}
