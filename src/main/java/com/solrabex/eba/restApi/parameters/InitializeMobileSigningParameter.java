/*
 * Request that starts a mobile signature: phone number and operator, signing type and format,
 * options, and a placement box on a page of the file at filePath.
 */
package com.solrabex.eba.restApi.parameters;

public class InitializeMobileSigningParameter extends BaseParameter {
    public String phoneNumber;
    public int mobileOperator;
    public int sType;
    public int sFormat;

    /**
     * These Boolean options are boxed, so any option left unset stays null rather than false.
     */
    public Boolean dontCreateRecord;
    public Boolean embeddedSignature;
    public Boolean refreshPackageXml;
    public Boolean addTimeStamp;
    public Boolean useLogo;
    public Boolean isKepMail;

    public int kepMessageId;
    public int bottomRightX;
    public int bottomRightY;

    public int topLeftX;
    public int topLeftY;

    public String messageToDisplay;
    public String logoDescription;
    public int pageNumber;

    public String filePath;
}
