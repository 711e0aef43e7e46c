/*
 * Base for request parameter objects; every subclass inherits the LoginToken field Token.
 */
package com.solrabex.eba.restApi.parameters;

import com.solrabex.eba.restApi.models.LoginToken;

public class BaseParameter {
    public LoginToken Token;
}
