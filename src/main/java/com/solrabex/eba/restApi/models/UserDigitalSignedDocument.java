/*
 * Describes a document the user may sign: its path, whether a signature is required or already
 * made, and where a visible signature goes and on which page. Java names drop the Field suffix of
 * their JSON keys.
 */
package com.solrabex.eba.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDigitalSignedDocument {
    /**
     * The Boolean flags here are boxed, so any flag missing from the payload is null, not false.
     */
    @Expose
    @SerializedName("isKepMailField")
    public Boolean IsKepMail;
    /**
     * KepMessageId is a plain int and reads as 0 when absent.
     */
    @Expose
    @SerializedName("kepMessageIdField")
    public int KepMessageId;
    @Expose
    @SerializedName("pathField")
    public String Path;
    @Expose
    @SerializedName("refreshPackageXmlField")
    public Boolean RefreshPackageXml;
    @Expose
    @SerializedName("signRequiredField")
    public Boolean SignRequired;
    /**
     * The size, position and page fields are plain ints, so absent keys read as 0, and this class
     * does not fix their units.
     */
    @Expose
    @SerializedName("signatureHeightField")
    public int SignatureHeight;
    @Expose
    @SerializedName("signatureInfoField")
    public String SignatureInfo;
    @Expose
    @SerializedName("signatureLeftPositionField")
    public int SignatureLeftPosition;
    @Expose
    @SerializedName("signatureTextField")
    public String SignatureText;
    @Expose
    @SerializedName("signatureTopPositionField")
    public int SignatureTopPosition;
    @Expose
    @SerializedName("signatureVisibilityOnPageField")
    public Boolean SignatureVisibilityOnPage;
    @Expose
    @SerializedName("signatureVisiblePageField")
    public int SignatureVisiblePage;
    @Expose
    @SerializedName("signatureWidthField")
    public int SignatureWidth;
    @Expose
    @SerializedName("signedField")
    public Boolean Signed;
    @Expose
    @SerializedName("useEmbeddedPDFSignatureField")
    public Boolean UseEmbeddedPDFSignature;
    @Expose
    @SerializedName("dontCreateRecordField")
    public Boolean DontCreateRecord;
}
