/*
 * Response model describing what continuing a process involves: flags for reason, validation,
 * signature, timestamp, event form and KEP, plus a signed document, a project caption, ownership
 * info and a validation text.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContinueProcessItem extends StatusInfoItem {

    /**
     * The Boolean flags here are boxed and stay null when their keys are missing, so check for
     * null before unboxing.
     */
    @SerializedName("ContinueStatus")
    @Expose
    public Boolean ContinueStatus;

    /**
     * Primitive int, so it is 0 when the key is absent; OwnedStatus behaves the same way.
     */
    @SerializedName("SignType")
    @Expose
    public int SignType;

    @SerializedName("HasReason")
    @Expose
    public Boolean HasReason;

    @SerializedName("HasValidation")
    @Expose
    public Boolean HasValidation;

    @SerializedName("HasSignature")
    @Expose
    public Boolean HasSignature;

    @SerializedName("AddTimeStamp")
    @Expose
    public Boolean AddTimeStamp;

    @SerializedName("HasEventForm")
    @Expose
    public Boolean HasEventForm;

    @SerializedName("EventFormPath")
    @Expose
    public String EventFormPath;

    @SerializedName("HasKEP")
    @Expose
    public Boolean HasKEP;

    @SerializedName("HasSigned")
    @Expose
    public Boolean HasSigned;

    @SerializedName("Document")
    @Expose
    public UserDigitalSignedDocument Document;

    @SerializedName("ProjectCaption")
    @Expose
    public String ProjectCaption;

    @SerializedName("OwnedById")
    @Expose
    public String OwnedById;

    @SerializedName("OwnedStatus")
    @Expose
    public int OwnedStatus;

    @SerializedName("ValidationDescription")
    @Expose
    public String ValidationDescription;
}
