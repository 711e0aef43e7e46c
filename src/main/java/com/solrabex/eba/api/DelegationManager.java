/*
 * Single shared entry point for delegation requests: each request method fills in a token, builds
 * the call through getService and enqueues a callback class. That class routes the reply to the
 * caller's ProgressCallback and can re-run the same method through a Retry class. Every request
 * uses the context passed to the most recent getInstance call. Two helpers flatten server replies
 * into lists for display.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api2.ApiCall;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDelegationGivenItem;
import com.solrabex.eba.restApi.models.AllDelegationTakenItem;
import com.solrabex.eba.restApi.models.DelegationGivenItem;
import com.solrabex.eba.restApi.models.DelegationTakenItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.DelegationAddParameter;
import com.solrabex.eba.restApi.parameters.DeleteDelegationParameter;
import com.solrabex.eba.restApi.parameters.LoginAsDelegationParameter;

import java.util.ArrayList;
import java.util.List;

public class DelegationManager extends BaseApi {
    /**
     * Overwritten by each getInstance call; all later requests, retries included, use whichever
     * context was stored last.
     */
    private static Context context;
    private static final DelegationManager instance = new DelegationManager();

    private DelegationManager() {

    }

    /**
     * Synchronized so concurrent callers don't interleave the context write; the instance itself
     * is created eagerly when the class loads.
     */
    public static synchronized DelegationManager getInstance(Context c) {
        context = c;
        return instance;
    }

    public void addDelegation(DelegationAddParameter parameter, ProgressCallback<StatusInfoItem> callback) {
        // The token is written into the caller's parameter object, so a retry passing the same
        // object gets a freshly read token.
        parameter.Token = getToken(context);
        ApiCall<StatusInfoItem> call = getService(context).addDelegation(parameter);
        // The listener is passed twice, once as the progress callback for the base class and once
        // as the target of success, error and finish.
        call.enqueue(new AddDelegationCallback(this, context, callback, true, callback, parameter));
    }

    public void deleteDelegation(Integer delegationId, ProgressCallback<StatusInfoItem> callback) {
        DeleteDelegationParameter parameter = new DeleteDelegationParameter();
        parameter.Token = getToken(context);
        parameter.DelegationId = delegationId;
        ApiCall<StatusInfoItem> call = getService(context).deleteGivenDelegation(parameter);
        call.enqueue(new DeleteDelegationCallback(this, context, callback, true, callback, delegationId));
    }

    public void loadGivenDelegations(ProgressCallback<AllDelegationGivenItem> callback) {
        ApiCall<AllDelegationGivenItem> call = getService(context).getGivenDelegations(getToken(context));
        call.enqueue(new GivenDelegationsCallback(this, context, callback, true, callback));
    }

    /**
     * Merges the three groups in a fixed order (full, position based, process based), tagging each
     * item with section 0, 1 or 2 and a translated header. For example, two full items and one
     * process based item give sections 0, 0, 2. The items themselves are modified, and a false
     * Status yields an empty list.
     */
    public List<DelegationGivenItem> getGivenDelegationList(AllDelegationGivenItem allDelegationsGiven) {
        List<DelegationGivenItem> list = new ArrayList<>();
        if (allDelegationsGiven.Status) {
            for (DelegationGivenItem item : allDelegationsGiven.FullDelegations) {
                item.SectionId = 0L;
                item.SectionHeader = LanguageManager.getInstance().translate("1700186", "tam_vekaletler_section_header");
                list.add(item);
            }
            for (DelegationGivenItem item : allDelegationsGiven.PositionBasedDelegations) {
                item.SectionId = 1L;
                item.SectionHeader = LanguageManager.getInstance().translate("1700436", "position_bazli_vekaletler_section_header");
                list.add(item);
            }
            for (DelegationGivenItem item : allDelegationsGiven.ProcessBasedDelegations) {
                item.SectionId = 2L;
                item.SectionHeader = LanguageManager.getInstance().translate("1700187", "process_bazli_vekaletler_section_header");
                list.add(item);
            }
        }
        return list;
    }

    public void loadTakenDelegations(ProgressCallback<AllDelegationTakenItem> callback) {
        ApiCall<AllDelegationTakenItem> call = getService(context).getTakenDelegations(getToken(context));
        call.enqueue(new TakenDelegationsCallback(this, context, callback, true, callback));
    }

    public List<DelegationTakenItem> getTakenDelegationList(AllDelegationTakenItem allDelegationTakenItem) {
        List<DelegationTakenItem> list = new ArrayList<>();
        // Copies the taken delegations unchanged; a false Status yields an empty list.
        if (allDelegationTakenItem.Status) {
            for (DelegationTakenItem item : allDelegationTakenItem.TakenDelegations) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Builds a new parameter on every call, so a retry sends the same id with a freshly read
     * token.
     */
    public void loginAsDelegation(Integer delegationId, ProgressCallback<LoginItem> callback) {
        LoginAsDelegationParameter parameter = new LoginAsDelegationParameter();
        parameter.Token = getToken(context);
        parameter.DelegationId = delegationId;
        ApiCall<LoginItem> call = getService(context).loginAsDelegate(parameter);
        call.enqueue(new LoginAsDelegationCallback(this, context, callback, true, callback, delegationId));
    }
}
