/*
 * Paged query by project and search text that declares its own Token under the key Token instead
 * of extending BaseParameter; Index is an int and defaults to 0.
 */
package com.solrabex.eba.restApi.parameters;

import com.solrabex.eba.restApi.models.LoginToken;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagePropertiesParamater  {
    @Expose
    @SerializedName("Token")
    public LoginToken  Token;

    @Expose
    @SerializedName("ProjectName")
    public String ProjectName;
    @Expose
    @SerializedName("Index")
    public int Index;
    @Expose
    @SerializedName("SearchText")
    public String SearchText;

}
