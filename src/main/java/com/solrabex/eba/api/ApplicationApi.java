/*
 * Singleton that sends the user-applications list request and the open-application request through
 * the BaseApi service. Each request is enqueued with a callback that can rebuild and resend the
 * same call when the server reports a failure.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllApplicationsItem;
import com.solrabex.eba.restApi.models.ApplicationDetailItem;
import com.solrabex.eba.restApi.parameters.OpenApplicationParameter;

public class ApplicationApi extends BaseApi {

    private static final ApplicationApi instance = new ApplicationApi();
    /**
     * Static and overwritten by every getInstance call, so both request methods, and the retries
     * that call them again, use whichever Context was passed last.
     */
    private static Context context;

    private ApplicationApi() {
    }

    public static synchronized ApplicationApi getInstance(Context parContext) {
        context = parContext;
        return instance;
    }

    public void openApplication(Integer nodeId, boolean startProcess, ProgressCallback<ApplicationDetailItem> callback) {
        OpenApplicationParameter parameter = new OpenApplicationParameter();
        parameter.Token = getToken(context);
        parameter.NodeId = nodeId;
        parameter.StartProcess = startProcess;

        getService(context).openApplication(parameter).enqueue(
                new OpenApplicationCallback(this, context, callback, true, callback, nodeId, startProcess));
    }

    public void getApplications(ProgressCallback<AllApplicationsItem> callback) {
        getService(context).getUserApplications(getToken(context)).enqueue(
                new ApplicationsCallback(this, context, callback, true, callback));
    }
}
