/*
 * Static mode values shared app-wide; currentMode holds 0 until some code assigns it.
 */
package com.solrabex.eba.config;

public class Defaults {

    public static int currentMode;
    public static int defaultMode = 1;

}
