/*
 * Root node of an application tree whose children under childsField are typed
 * ApplicationChildsItem, unlike the untyped children one level down.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplicationNodeItem {

    /**
     * caption and itemKey are Object here but String in ApplicationChildsItem, so Gson may yield a
     * String, Double, map or null depending on the JSON.
     */
    @SerializedName("captionField")
    @Expose
    public Object caption;

    @SerializedName("childsField")
    @Expose
    public List<ApplicationChildsItem> childs = new ArrayList<>();

    @SerializedName("expandedField")
    @Expose
    public Boolean expanded;

    @SerializedName("idField")
    @Expose
    public Integer id;

    @SerializedName("itemKeyField")
    @Expose
    public Object itemKey;

    @SerializedName("nodeTypeField")
    @Expose
    public Integer nodeType;

    /**
     * Untyped list, so entries arrive as generic Gson values; it is empty when the key is absent.
     */
    @SerializedName("parametersField")
    @Expose
    public List<Object> parameters = new ArrayList<>();

    @SerializedName("parentIdField")
    @Expose
    public Integer parentId;

}
