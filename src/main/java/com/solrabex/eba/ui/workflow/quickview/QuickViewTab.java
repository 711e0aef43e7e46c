/*
 * Three tab constants; ordinals follow declaration order, All being 0.
 */
package com.solrabex.eba.ui.workflow.quickview;

enum QuickViewTab
{
    All,
    Approve,
    Notification
}
