/*
 * Finishes a successful delete on the UI thread by closing the confirm dialog and reloading the
 * list with a cleared adapter.
 */
package com.solrabex.eba.ui.delegations.given;

class DismissRunnable implements Runnable {
    final DeleteCallback callback;
    DismissRunnable(DeleteCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.dialog.dismissWithAnimation();
        callback.confirmListener.deleteListener.adapter.fragment.refresh(true);
    }
}
