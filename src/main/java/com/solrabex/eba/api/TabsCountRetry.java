/*
 * Calls loadTabsCount again, which reads the token and the delegation setting anew.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class TabsCountRetry implements DoneCallback {
    final TabsCountCallback callback;

    TabsCountRetry(TabsCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        callback.processApi.loadTabsCount(callback.progressCallback);
    }
}
