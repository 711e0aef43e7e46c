/*
 * Message recipients: To users under toField and CC users under ccField, each a UserItem list that
 * starts empty.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageToAndCCItem {

    @SerializedName("toField")
    @Expose
    public List<UserItem> toField = new ArrayList<>();

    @SerializedName("ccField")
    @Expose
    public List<UserItem> ccField = new ArrayList<>();

}
