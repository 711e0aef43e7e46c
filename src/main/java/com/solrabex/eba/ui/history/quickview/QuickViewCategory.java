/*
 * Names three quick-view categories: Approve, Notification and SentItems.
 */
package com.solrabex.eba.ui.history.quickview;

enum QuickViewCategory
{
    Approve,
    Notification,
    SentItems
}
