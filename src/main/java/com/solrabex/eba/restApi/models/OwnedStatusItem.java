/*
 * Names three ownership codes, 0, 1 and 2, as int constants.
 */
package com.solrabex.eba.restApi.models;

public class OwnedStatusItem {
    public static final int NOT_OWNED=0;
    public static final int OWNED_BY_CURRENT=1;
    public static final int OWNED_BY_ANOTHER=2;
}
