/*
 * Google sign-in request with a token, email and language; it does not extend BaseParameter.
 */
package com.solrabex.eba.restApi.parameters;

public class GoogleLoginParameter {
    public String googleToken;
    public String email;
    public String language;
}
