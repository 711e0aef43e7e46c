/*
 * Response model carrying a signature as a Base64 string under the key SignatureBase64.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FinalizeMobileSignItem extends StatusInfoItem {

    @SerializedName("SignatureBase64")
    @Expose
    public String SignatureBase64;

}
