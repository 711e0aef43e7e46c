/*
 * Child node of an application tree, read from JSON keys with a Field suffix such as captionField
 * and idField. Its children and parameters are untyped List<Object>, so Gson fills them with
 * generic maps and lists rather than ApplicationChildsItem instances. Deeper levels must therefore
 * be read from those maps, and their numbers come back as Double.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplicationChildsItem {

    @SerializedName("captionField")
    @Expose
    public String caption;

    @SerializedName("childsField")
    @Expose
    public List<Object> childs = new ArrayList<>();

    @SerializedName("expandedField")
    @Expose
    public Boolean expanded;

    @SerializedName("idField")
    @Expose
    public Integer id;

    @SerializedName("itemKeyField")
    @Expose
    public String itemKey;

    @SerializedName("nodeTypeField")
    @Expose
    public Integer nodeType;

    @SerializedName("parametersField")
    @Expose
    public List<Object> parameters = new ArrayList<>();

    @SerializedName("parentIdField")
    @Expose
    public Integer parentId;

}
