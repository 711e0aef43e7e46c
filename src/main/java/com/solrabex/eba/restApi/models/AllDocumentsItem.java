/*
 * Response model wrapping a DocumentItem list under the key Documents; the list is empty when the
 * key is absent.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllDocumentsItem extends StatusInfoItem {

    @SerializedName("Documents")
    @Expose
    public List<DocumentItem> Documents = new ArrayList<>();
}
