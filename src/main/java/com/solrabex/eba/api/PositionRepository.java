/*
 * Singleton that requests the positions available for delegation, sending the token from
 * getToken(context), and unpacks the response into a list. fetchPositions enqueues the call with a
 * PositionsCallback, whose retry action calls fetchPositions again.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllPositionsItem;
import com.solrabex.eba.restApi.models.PositionItem;

import java.util.ArrayList;
import java.util.List;

public class PositionRepository extends BaseApi {
    private static final PositionRepository instance = new PositionRepository();
    /**
     * Overwritten by each getInstance call and kept as passed, without conversion to the
     * application Context.
     */
    private static Context context;

    private PositionRepository() { }

    public static synchronized PositionRepository getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    /**
     * Returns a new list of the response's Positions, or an empty list when Status is false;
     * Positions is read only when Status is true.
     */
    public List<PositionItem> toPositionList(AllPositionsItem positionsResponse) {
        ArrayList<PositionItem> positions = new ArrayList<PositionItem>();
        if (positionsResponse.Status) {
            for (PositionItem pos : positionsResponse.Positions) {
                positions.add(pos);
            }
        }
        return positions;
    }

    public void fetchPositions(final ProgressCallback<AllPositionsItem> callback) {
        getService(context).getDelegablePositions(getToken(context)).enqueue(
                new PositionsCallback(this, context, callback, true, callback));
    }
}
