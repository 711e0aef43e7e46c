/*
 * Removes the confirmed row from the adapter on the UI thread. Once the list is empty, it clears
 * and reloads page 0 so the screen refills or shows its empty view.
 */
package com.solrabex.eba.ui.history.main;

class RemoveItemRunnable implements Runnable {
    final DeleteCallback callback;

    RemoveItemRunnable(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.confirmListener.listener.activity.adapter
                .removeItem(callback.confirmListener.position);
        if (callback.confirmListener.listener.activity.adapter
                .getItemCount() == 0) {
            callback.confirmListener.listener.activity.reloadNotifications(true);
        }
    }
}
