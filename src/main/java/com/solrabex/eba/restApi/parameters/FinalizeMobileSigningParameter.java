/*
 * Request that completes a mobile signing by path, format, transaction UUID and mail details.
 */
package com.solrabex.eba.restApi.parameters;

public class FinalizeMobileSigningParameter extends BaseParameter {

    public String path;
    public int sFormat;
    public String transactionUUID;
    public int kepMessageId;
    public Boolean isKepMail;
    public Boolean isCounter;
}
