/*
 * Response model with a MessageItem list under Messages and a Count.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllMessagesItem extends StatusInfoItem {

    /**
     * Integer, so it is null when absent; nothing here ties it to Messages.size().
     */
    @SerializedName("Count")
    @Expose
    public Integer Count;

    @SerializedName("Messages")
    @Expose
    public List<MessageItem> Messages = new ArrayList<>();

}
