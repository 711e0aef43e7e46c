/*
 * When onDone fires, calls showDocument again with the stored request ID, process ID and the
 * caller's callback.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class DocumentShowRetry implements DoneCallback {
    final DocumentShowCallback parent;

    DocumentShowRetry(DocumentShowCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        parent.processApi.showDocument(parent.requestId, parent.processId, parent.callback);
    }
}
