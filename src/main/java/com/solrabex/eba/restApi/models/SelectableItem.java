/*
 * Base for selectable list items; IsSelected starts false and can never be null.
 */
package com.solrabex.eba.restApi.models;

public class SelectableItem {
    public boolean IsSelected;
}
