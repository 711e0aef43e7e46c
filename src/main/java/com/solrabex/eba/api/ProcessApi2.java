/*
 * Singleton that issues the process-related requests: documents, start and finish of mobile
 * signing, message counts, continuing a process, events, history, the flow-graph image, and
 * marking messages or requests as seen. Most request methods fill a parameter object with a token
 * from getToken, get a service from getService and enqueue the call with a matching callback
 * class. That callback holds this instance and the arguments, so on a false Status its retry
 * object calls the same method here again. All calls read the static context last stored by
 * getInstance.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllDocumentsItem;
import com.solrabex.eba.restApi.models.AllMessagesCountItem;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AllProcessesHistoryItem;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.FinalizeMobileSignItem;
import com.solrabex.eba.restApi.models.InitializeMobileSignItem;
import com.solrabex.eba.restApi.models.ProcessHistoryItem;
import com.solrabex.eba.restApi.models.SingleParameterItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.restApi.parameters.DocumentShowParameter;
import com.solrabex.eba.restApi.parameters.EventParameter;
import com.solrabex.eba.restApi.parameters.FinalizeMobileSigningParameter;
import com.solrabex.eba.restApi.parameters.FlowGraphImageParameter;
import com.solrabex.eba.restApi.parameters.InitializeMobileSigningParameter;
import com.solrabex.eba.restApi.parameters.IsSeenMessageParameter;
import com.solrabex.eba.restApi.parameters.IsSeenRequestParameter;
import com.solrabex.eba.restApi.parameters.MessagesCountByProcessParameter;
import com.solrabex.eba.restApi.parameters.ProcessHistoryParameter;

import java.util.ArrayList;
import java.util.List;

public class ProcessApi2 extends BaseApi {

    private static final ProcessApi2 instance = new ProcessApi2();
    /**
     * Shared by every call and replaced on each getInstance, so calls made later by retry objects
     * use the most recent Context.
     */
    private static Context context;

    private ProcessApi2() {
    }

    /**
     * Synchronized only around storing the context; the instance returned is always the one
     * created when the class loads.
     */
    public static synchronized ProcessApi2 getInstance(Context parContext) {
        context = parContext;
        return instance;
    }


    /**
     * The same callback is passed as both the parent and the result callback, with true as the
     * toast flag.
     */
    public void showDocument(int requestId, int processId, ProgressCallback<AllDocumentsItem> callback) {
        DocumentShowParameter parameter = new DocumentShowParameter();
        parameter.Token = getToken(context);
        parameter.RequestId = requestId;
        parameter.ProcessId = processId;
        getService(context).showDocuments(parameter).enqueue(
                new DocumentShowCallback(this, context, callback, true, callback, requestId, processId));
    }

    /**
     * Sends the caller's parameter without calling getToken, so its Token is whatever the caller
     * set.
     */
    public void finalizeMobileSigning(FinalizeMobileSigningParameter parameter, ProgressCallback<FinalizeMobileSignItem> callback) {
        getService(context).finalizeMobileSigning(parameter).enqueue(
                new FinalizeSigningCallback(this, context, callback, true, callback, parameter));
    }

    /**
     * As in finalizeMobileSigning, the parameter gets no token from getToken, and a retry resends
     * the same object.
     */
    public void initializeMobileSigning(InitializeMobileSigningParameter parameter, ProgressCallback<InitializeMobileSignItem> callback) {
        getService(context).initializeMobileSigning(parameter).enqueue(
                new InitializeSigningCallback(this, context, callback, true, callback, parameter));
    }

    /**
     * Passes false as the toast flag, and its callback passes false to handleResponse, unlike the
     * document and signing calls.
     */
    public void getMessagesCount(int processId, ProgressCallback<AllMessagesCountItem> callback) {
        MessagesCountByProcessParameter parameter = new MessagesCountByProcessParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        getService(context).getMessagesCountByProcess(parameter).enqueue(
                new MessagesCountCallback(this, context, callback, false, callback, processId));
    }

    /**
     * Overwrites the caller's Token on every call, retries included, so each resend carries the
     * token stored at that moment.
     */
    public void continueProcess(ContinueProcessParameter parameter, ProgressCallback<ContinueProcessItem> callback) {
        parameter.Token = getToken(context);
        getService(context).continueProcess(parameter).enqueue(
                new ContinueProcessCallback(this, context, callback, true, callback, parameter));
    }

    /**
     * Takes the process ID before the request ID, while showDocument takes the request ID first.
     */
    public void getProcessEvent(int processId, int requestId, ProgressCallback<AllProcessItem> callback) {
        EventParameter parameter = new EventParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        parameter.RequestId = requestId;
        getService(context).getProcessEvents(parameter).enqueue(
                new ProcessEventCallback(this, context, callback, true, callback, processId, requestId));

    }

    public void getProcessHistory(int processId, ProgressCallback<AllProcessesHistoryItem> callback) {
        ProcessHistoryParameter parameter = new ProcessHistoryParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        getService(context).getProcessHistory(parameter).enqueue(
                new ProcessHistoryCallback(this, context, callback, true, callback, processId));
    }

    /**
     * The scale is sent unchanged and kept in the callback, so a retry asks for the same size.
     */
    public void getFlowGraphImage(int processId, int scale, ProgressCallback<SingleParameterItem> callback) {
        FlowGraphImageParameter parameter = new FlowGraphImageParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        parameter.Scale = scale;
        getService(context).getFlowGraphImage(parameter).enqueue(
                new FlowGraphImageCallback(this, context, callback, true, callback, processId, scale));
    }

    /**
     * Copies item.Items into a new ArrayList in iteration order, so changes to the returned list
     * leave the reply object alone; a null Items throws NullPointerException in the loop.
     */
    public List<ProcessHistoryItem> toHistoryList(AllProcessesHistoryItem item) {
        List<ProcessHistoryItem> itemList = new ArrayList<>();
        for (ProcessHistoryItem historyItem : item.Items) {
            itemList.add(historyItem);
        }
        return itemList;
    }

    /**
     * Sends the setMessageAsSeen request for one message ID and passes false as the toast flag.
     */
    public void isMessageSeen(int messageId, ProgressCallback<StatusInfoItem> callback) {
        IsSeenMessageParameter parameter = new IsSeenMessageParameter();
        parameter.Token = getToken(context);
        parameter.MessageId = messageId;
        getService(context).setMessageAsSeen(parameter).enqueue(
                new IsMessageSeenCallback(this, context, callback, false, callback, messageId));
    }

    /**
     * Sends setProcessAsSeen with both IDs; the callback stores them so a retry marks the same
     * request.
     */
    public void isRequestSeen(int processId, int requestId, ProgressCallback<StatusInfoItem> callback) {
        IsSeenRequestParameter parameter = new IsSeenRequestParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        parameter.RequestId = requestId;
        getService(context).setProcessAsSeen(parameter).enqueue(
                new IsRequestSeenCallback(this, context, callback, false, callback, processId, requestId));
    }
}
