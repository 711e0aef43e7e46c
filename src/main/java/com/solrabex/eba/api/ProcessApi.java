/*
 * Issues the app's process, approval, message, notification and history requests through a single
 * shared instance. Each load method builds a request parameter with the token from
 * getToken(context), enqueues it on the service from getService(context), and hands the reply to a
 * matching callback class. That callback stores the method's arguments, so its retry can call the
 * same method again. The static context is shared by every method and replaced by each getInstance
 * call, so getInstance must run before any other method. The remaining methods turn response
 * bodies into lists or read and write the list style setting.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllMainListItem;
import com.solrabex.eba.restApi.models.AllMessageToAndCCItem;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.HistoryTabCountsItem;
import com.solrabex.eba.restApi.models.LoginToken;
import com.solrabex.eba.restApi.models.MainListItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.models.TabsCountItem;
import com.solrabex.eba.restApi.parameters.DeleteNotificationParameter;
import com.solrabex.eba.restApi.parameters.DocumentShowParameter;
import com.solrabex.eba.restApi.parameters.HistoryAllParameter;
import com.solrabex.eba.restApi.parameters.MainTabAllParameter;
import com.solrabex.eba.restApi.parameters.MainTabApproveParameter;
import com.solrabex.eba.restApi.parameters.MainTabMessageByProjectsParameter;
import com.solrabex.eba.restApi.parameters.MainTabMessageParameter;
import com.solrabex.eba.restApi.parameters.MainTabNotificaionParameter;
import com.solrabex.eba.restApi.parameters.MessageCreateParameter;
import com.solrabex.eba.restApi.parameters.MessageDeleteParameter;
import com.solrabex.eba.restApi.parameters.MessageToAndCCsInParameter;
import com.solrabex.eba.restApi.parameters.MessagesByProcessParameter;
import com.solrabex.eba.restApi.parameters.PagePropertiesParamater;
import com.solrabex.eba.restApi.parameters.ProcessRequest;

import java.util.ArrayList;
import java.util.List;

public class ProcessApi extends BaseApi {
    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static final ProcessApi instance = new ProcessApi();
    /**
     * Null until the first getInstance call. After that it holds whichever context was passed
     * last, and every request, preference access and callback uses it.
     */
    private static Context context;

    /**
     * Each call, synchronized on the class, replaces the shared context, so the last caller's
     * context is used for every later request.
     */
    static synchronized public ProcessApi getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    private ProcessApi() {
        super();
    }

    /**
     * Sends only the token to getNotificationsProjectBased. LoadProjectsCallback calls this method
     * again when Status is false.
     */
    public void loadProjectProcesses(ProgressCallback<AllProcessesByProject> progressCallback) {
        getService(context).getNotificationsProjectBased(getToken(context)).enqueue(new LoadProjectsCallback(this, context, progressCallback, true, progressCallback));
    }

    /**
     * The name argument becomes SearchText. The request goes to getNotificationsWithProjectFilter,
     * and its reply goes to SearchPageCallback, whose retry re-enters here.
     */
    public void loadProcessPage(int index, String name, String projectName, ProgressCallback<AllProcessItem> progressCallback) {

        PagePropertiesParamater parameter = new PagePropertiesParamater();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.ProjectName = projectName;

        getService(context).getNotificationsWithProjectFilter(parameter).enqueue(new SearchPageCallback(this, context, progressCallback, true, progressCallback, index, name, projectName));
    }

    /**
     * Tags each ProcessItem with Type 2 in place, so the response's own items change too. Unlike
     * the type 1 and type 4 methods it checks only Count, not Status. A body with Status false and
     * Count 3 still yields its items, while Count 0 yields an empty list even if Processes has
     * entries.
     */
    public List<ProcessItem> collectProcessesType2(AllProcessItem response) {
        List<ProcessItem> result = new ArrayList<>();
        if (response.Count > 0) {
            for (ProcessItem item : response.Processes) {
                item.Type = 2;
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Keeps items only when Status is true and Count is above zero, setting Type to 4 on each. For
     * example, Status true with Count 2 returns both items tagged 4, and Status false returns an
     * empty list.
     */
    public List<ProcessItem> collectProcessesType4(AllProcessItem response) {
        List<ProcessItem> result = new ArrayList<>();
        if (response.Status && response.Count > 0) {
            for (ProcessItem item : response.Processes) {
                item.Type = 4;
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Reads Main_List_Style from the private EbaPrefs file and returns 0 if it was never written.
     */
    public int getMainListStyle() {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        return sharedPref.getInt("Main_List_Style", 0);
    }

    /**
     * Every argument is both copied into MessageCreateParameter and kept in the
     * CreateMessageCallback, so a retry resends the same message.
     */
    public void createMessage(String subject, String messageContent, String[] TOList, String[] CCList, int replyId, String processId, String requestId, boolean important, ProgressCallback<StatusInfoItem> progressCallback) {

        MessageCreateParameter parameter = new MessageCreateParameter();
        parameter.Token = getToken(context);
        parameter.Subject = subject;
        parameter.MessageContent = messageContent;
        parameter.TOList = TOList;
        parameter.CCList = CCList;
        parameter.ReplyId = replyId;
        parameter.Important = important;
        parameter.RequestId = requestId;
        parameter.ProcessId = processId;

        getService(context).createMessage(parameter).enqueue(new CreateMessageCallback(this, context, progressCallback, true, progressCallback, subject, messageContent, TOList, CCList, replyId, processId, requestId, important));

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getMainListStyle call right after sees the new value.
     */
    public void setMainListStyle(int style) {
        SharedPreferences sharedPref = context.getSharedPreferences("EbaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt("Main_List_Style", style);
        edit.apply();
    }

    /**
     * The reply goes to DeleteMessageCallback, which keeps the id and type for its retry.
     */
    public void deleteMessage(int messageId, int messageType, ProgressCallback<StatusInfoItem> progressCallback) {

        MessageDeleteParameter parameter = new MessageDeleteParameter();
        parameter.Token = getToken(context);
        parameter.MessageId = messageId;
        parameter.MessageType = messageType;

        getService(context).deleteMessage(parameter).enqueue(new DeleteMessageCallback(this, context, progressCallback, true, progressCallback, messageId, messageType));

    }

    /**
     * Sends DocumentShowParameter through the service's deleteEbaNotification call.
     * DocumentCallback keeps both ids for a retry.
     */
    public void showDocument(int processId, int requestId, ProgressCallback<StatusInfoItem> progressCallback) {

        DocumentShowParameter parameter = new DocumentShowParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = processId;
        parameter.RequestId = requestId;

        getService(context).deleteEbaNotification(parameter).enqueue(new DocumentCallback(this, context, progressCallback, true, progressCallback, processId, requestId));

    }

    public void deleteNotifications(List<ProcessRequest> processRequests, ProgressCallback<StatusInfoItem> progressCallback) {

        DeleteNotificationParameter parameter = new DeleteNotificationParameter();
        parameter.Token = getToken(context);
        parameter.ProcessRequests = processRequests;

        // The parameter object itself, token included, is handed to DeleteNotificationCallback.
        // Its retry reuses only ProcessRequests and calls this method, which builds a new
        // parameter.
        getService(context).deleteNotifications(parameter).enqueue(new DeleteNotificationCallback(this, context, progressCallback, true, progressCallback, parameter));
    }

    /**
     * Copies Processes when Status is true and returns an empty list otherwise. Unlike the
     * collectProcessesType methods, it checks no count and leaves the items unchanged.
     */
    public List<ProcessByProjects> extractProcesses(AllProcessesByProject response) {
        List<ProcessByProjects> result = new ArrayList<>();
        if (response.Status) {
            for (ProcessByProjects item : response.Processes) {
                result.add(item);
            }
        }
        return result;
    }

    public void loadApprovalTab(Integer index, String searchText, ProgressCallback<AllProcessItem> progressCallback) {

        MainTabApproveParameter parameter = new MainTabApproveParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = searchText;
        // The delegation id is read on each call, so a retry sends the value current at retry
        // time. As in loadMainListWithDelegation, -1 is sent unless actingAsDelegate is set.
        parameter.delegationId = AuthRepository.actingAsDelegate ? AuthRepository.getInstance(context).getDelegationId() : -1;

        // The reply is handled by ApproveCallback, whose retry re-enters this method and so
        // rebuilds the whole parameter.
        getService(context).getAllApproves(parameter).enqueue(new ApproveCallback(this, context, progressCallback, true, progressCallback, index, searchText));
    }

    /**
     * Token-only request to getApprovesProjectBased; ProjectProcessesCallback retries through this
     * method.
     */
    public void loadProjects(ProgressCallback<AllProcessesByProject> progressCallback) {
        getService(context).getApprovesProjectBased(getToken(context)).enqueue(new ProjectProcessesCallback(this, context, progressCallback, true, progressCallback));
    }

    /**
     * Builds the same PagePropertiesParamater as loadProcessPage but sends it to
     * getApprovesWithProjectFilter and hands the reply to ProcessPageCallback.
     */
    public void loadProcessPageByProject(int index, String name, String projectName, ProgressCallback<AllProcessItem> progressCallback) {

        PagePropertiesParamater parameter = new PagePropertiesParamater();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.ProjectName = projectName;

        getService(context).getApprovesWithProjectFilter(parameter).enqueue(new ProcessPageCallback(this, context, progressCallback, true, progressCallback, index, name, projectName));
    }

    /**
     * Same rule as collectProcessesType4 but tags Type 1: items come back only when Status is true
     * and Count is above zero, and they are changed in place.
     */
    public List<ProcessItem> collectProcessesType1(AllProcessItem response) {
        List<ProcessItem> result = new ArrayList<>();
        if (response.Status && response.Count > 0) {
            for (ProcessItem item : response.Processes) {
                item.Type = 1;
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Leaves ProjectName unset and sends the request to getHistoryGroup, whose reply is grouped by
     * project. HistoryCallback keeps every argument for the retry.
     */
    public void loadHistory(int index, String name, String startDate, String finishDate, int historyType, ProgressCallback<AllProcessesByProject> progressCallback) {

        HistoryAllParameter parameter = new HistoryAllParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.StartDate = startDate;
        parameter.FinishDate = finishDate;
        parameter.HistoryType = historyType;

        getService(context).getHistoryGroup(parameter).enqueue(new HistoryCallback(this, context, progressCallback, true, progressCallback, index, name, startDate, finishDate, historyType));
    }

    /**
     * Sets the same fields as loadHistory plus ProjectName, and sends them to getHistoryList. The
     * reply is a flat AllProcessItem handled by MainProcessesCallback.
     */
    public void loadHistoryProcesses(int index, String name, String projectName, String startDate, String finishDate, int historyType, ProgressCallback<AllProcessItem> progressCallback) {

        HistoryAllParameter parameter = new HistoryAllParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.ProjectName = projectName;
        parameter.StartDate = startDate;
        parameter.FinishDate = finishDate;
        parameter.HistoryType = historyType;

        getService(context).getHistoryList(parameter).enqueue(new MainProcessesCallback(this, context, progressCallback, true, progressCallback, index, name, projectName, startDate, finishDate, historyType));
    }

    /**
     * Only the token and the two dates are set on the HistoryAllParameter.
     */
    public void loadHistoryTabCounts(String startDate, String finishDate, ProgressCallback<HistoryTabCountsItem> progressCallback) {

        HistoryAllParameter parameter = new HistoryAllParameter();
        parameter.Token = getToken(context);
        parameter.StartDate = startDate;
        parameter.FinishDate = finishDate;

        // Unlike most loads here, the callback is built with show set to false.
        getService(context).getHistoryCounts(parameter).enqueue(new HistoryTabCountsCallback(this, context, progressCallback, false, progressCallback, startDate, finishDate));
    }

    /**
     * Token-only request to getMainListProjectBased. Its callback, MainListProjectsCallback,
     * retries through ProjectsRetry.
     */
    public void loadAllProjectProcesses(ProgressCallback<AllProcessesByProject> progressCallback) {
        getService(context).getMainListProjectBased(getToken(context)).enqueue(new MainListProjectsCallback(this, context, progressCallback, true, progressCallback));
    }

    /**
     * Sets ProjectName but no delegationId, unlike loadMainListWithDelegation, though both use the
     * getMainList request.
     */
    public void loadMainList(int index, String name, String projectName, ProgressCallback<AllMainListItem> progressCallback) {

        MainTabAllParameter parameter = new MainTabAllParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.ProjectName = projectName;

        getService(context).getMainList(parameter).enqueue(new MainListCallback(this, context, progressCallback, true, progressCallback, index, name, projectName));
    }

    public void loadMainListWithDelegation(int index, String name, ProgressCallback<AllMainListItem> progressCallback) {

        MainTabAllParameter parameter = new MainTabAllParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = name;
        // The returned instance is discarded. The call runs only for its effect on AuthRepository
        // before the static actingAsDelegate is read.
        AuthRepository.getInstance(context);
        // Sends -1 as the delegation id whenever actingAsDelegate is false. Otherwise it sends the
        // repository's stored delegation id.
        parameter.delegationId = AuthRepository.actingAsDelegate ? AuthRepository.getInstance(context).getDelegationId() : -1;

        // MainListPageCallback keeps the index and search text for its retry.
        getService(context).getMainList(parameter).enqueue(new MainListPageCallback(this, context, progressCallback, true, progressCallback, index, name));
    }

    /**
     * Copies MainObjectList with no Status check and no change to the items.
     */
    public List<MainListItem> extractMainItems(AllMainListItem response) {
        List<MainListItem> result = new ArrayList<>();
        for (MainListItem mainListItem : response.MainObjectList) {
            result.add(mainListItem);
        }
        return result;
    }

    public void loadTabsCount(ProgressCallback<TabsCountItem> progressCallback) {

        // The delegation id is written onto the LoginToken object returned by getToken, and that
        // same object is passed to getTabsCount. As in loadMainListWithDelegation, -1 is sent
        // unless actingAsDelegate is set.
        LoginToken parameter = getToken(context);
        parameter.delegationIdField = AuthRepository.actingAsDelegate ? AuthRepository.getInstance(context).getDelegationId() : -1;

        // Built with show set to false, like the history tab counts request.
        getService(context).getTabsCount(parameter).enqueue(new TabsCountCallback(this, context, progressCallback, false, progressCallback));
    }

    /**
     * The list type, index, name and project name go into MainTabMessageParameter, and
     * MessagesCallback keeps the same four for a retry.
     */
    public void loadMessages(int listType, int index, String name, String projectName, ProgressCallback<AllMessagesItem> progressCallback) {

        MainTabMessageParameter parameter = new MainTabMessageParameter();
        parameter.Token = getToken(context);
        parameter.ListType = listType;
        parameter.Index = index;
        parameter.SearchText = name;
        parameter.ProjectName = projectName;

        getService(context).getMainMessages(parameter).enqueue(new MessagesCallback(this, context, progressCallback, true, progressCallback, listType, index, name, projectName));
    }

    /**
     * Sends only the token and list type to getMainMessagesByProject.
     */
    public void loadMessagesByProjects(int listType, ProgressCallback<AllProcessesByProject> progressCallback) {

        MainTabMessageByProjectsParameter parameter = new MainTabMessageByProjectsParameter();
        parameter.Token = getToken(context);
        parameter.ListType = listType;

        getService(context).getMainMessagesByProject(parameter).enqueue(new ProjectMessagesCallback(this, context, progressCallback, true, progressCallback, listType));
    }

    /**
     * Produces a one-level flat list in which each top-level message is followed by its direct
     * Childs. Those children get isChildMessage set to true and parentId set to the parent's Id.
     * For message A with children B and C, and message D with none, the result is A, B, C, D, with
     * only B and C marked as children of A. Children of children are not added, and all items are
     * changed in place.
     */
    public List<MessageItem> flattenMessages(AllMessagesItem response) {
        List<MessageItem> result = new ArrayList<>();
        for (MessageItem messageItem : response.Messages) {
            messageItem.isChildMessage = false;
            result.add(messageItem);
            List<MessageItem> childs = messageItem.Childs;
            if (childs != null && childs.size() > 0) {
                for (MessageItem child : messageItem.Childs) {
                    child.isChildMessage = true;
                    child.parentId = messageItem.Id;
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * The id is sent as ProcessId, and ProcessMessagesCallback keeps it for a retry.
     */
    public void loadProcessMessages(int id, ProgressCallback<AllMessagesItem> progressCallback) {

        MessagesByProcessParameter parameter = new MessagesByProcessParameter();
        parameter.Token = getToken(context);
        parameter.ProcessId = id;

        getService(context).getMessagesByProcess(parameter).enqueue(new ProcessMessagesCallback(this, context, progressCallback, true, progressCallback, id));
    }

    /**
     * Copies Messages as they are, without adding children or setting isChildMessage and parentId.
     */
    public List<MessageItem> extractMessages(AllMessagesItem response) {
        List<MessageItem> result = new ArrayList<>();
        for (MessageItem item : response.Messages) {
            result.add(item);
        }
        return result;
    }

    /**
     * MessageRecipientsCallback keeps the message id for a retry.
     */
    public void loadMessageRecipients(int messageId, ProgressCallback<AllMessageToAndCCItem> progressCallback) {

        MessageToAndCCsInParameter parameter = new MessageToAndCCsInParameter();
        parameter.Token = getToken(context);
        parameter.MessageId = messageId;

        getService(context).getMessageToAndCC(parameter).enqueue(new MessageRecipientsCallback(this, context, progressCallback, true, progressCallback, messageId));
    }

    public void loadNotifications(Integer index, String searchText, ProgressCallback<AllProcessItem> progressCallback) {

        MainTabNotificaionParameter parameter = new MainTabNotificaionParameter();
        parameter.Token = getToken(context);
        parameter.Index = index;
        parameter.SearchText = searchText;
        // Uses the same delegation rule as loadApprovalTab. NotificationRetry returns here, so the
        // rule is applied again on a retry.
        parameter.delegationId = AuthRepository.actingAsDelegate ? AuthRepository.getInstance(context).getDelegationId() : -1;

        getService(context).getNotifications(parameter).enqueue(new NotificationCallback(this, context, progressCallback, true, progressCallback, index, searchText));
    }

}
