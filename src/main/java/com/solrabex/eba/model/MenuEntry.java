/*
 * Mutable holder for one menu row; badgeCount is an Integer, so unlike the long ids it can be
 * null.
 */
package com.solrabex.eba.model;

import android.graphics.drawable.Drawable;

public class MenuEntry {
    public String sectionTitle;
    public long sectionId;
    public String title;
    public String subtitle;
    public Drawable icon;
    public long id;
    public String description;
    public Integer badgeCount;
}
