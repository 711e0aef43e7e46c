/*
 * Calls fetchPositions again with the original callback, which builds a new request with the token
 * read at that moment.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class PositionsRetryAction implements DoneCallback {

    final PositionsCallback positionsCallback;

    PositionsRetryAction(PositionsCallback positionsCallback) {
        this.positionsCallback = positionsCallback;
    }

    @Override public void onDone() {
        positionsCallback.positionRepository.fetchPositions(positionsCallback.callback);
    }
}
