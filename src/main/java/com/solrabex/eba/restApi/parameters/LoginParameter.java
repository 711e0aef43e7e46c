/*
 * Credential login with an id, password, domain and language; it still inherits Token.
 */
package com.solrabex.eba.restApi.parameters;

public class
LoginParameter extends BaseParameter {
    public String id;
    public String password;
    public String domain;
    public String language;
}
