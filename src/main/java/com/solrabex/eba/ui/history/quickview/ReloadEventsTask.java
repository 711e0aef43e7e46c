/*
 * Fetches and redraws one page's event buttons again, using the panel and item held by its
 * ContinueProcessCallback.
 */
package com.solrabex.eba.ui.history.quickview;

class ReloadEventsTask implements Runnable {
    final ContinueProcessCallback callback;

    ReloadEventsTask(ContinueProcessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.loadProcessEvents(callback.layout, callback.item);
    }
}
