/*
 * Declares the server's REST endpoints for Retrofit: each method maps to a path relative to the
 * base URL, and its ApiCall return type comes from ApiCallAdapterFactory. Without that factory in
 * the Retrofit setup, Retrofit rejects these methods. POST methods send their single @Body
 * parameter through the configured converter, and GET methods put their arguments into the query
 * string. The generic type of each ApiCall names the model the reply is parsed into.
 */
package com.solrabex.eba.api2;

import com.solrabex.eba.restApi.models.AllApplicationsItem;
import com.solrabex.eba.restApi.models.AllClientLanguageItem;
import com.solrabex.eba.restApi.models.AllDelegationGivenItem;
import com.solrabex.eba.restApi.models.AllDelegationTakenItem;
import com.solrabex.eba.restApi.models.AllDocumentsItem;
import com.solrabex.eba.restApi.models.AllLoginDomainItem;
import com.solrabex.eba.restApi.models.AllMainListItem;
import com.solrabex.eba.restApi.models.AllMessageToAndCCItem;
import com.solrabex.eba.restApi.models.AllMessagesCountItem;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.AllPositionsItem;
import com.solrabex.eba.restApi.models.AllProcessItem;
import com.solrabex.eba.restApi.models.AllProcessesByProject;
import com.solrabex.eba.restApi.models.AllProcessesHistoryItem;
import com.solrabex.eba.restApi.models.AllProjectsItem;
import com.solrabex.eba.restApi.models.AllServerLanguagesItem;
import com.solrabex.eba.restApi.models.AllUsersItem;
import com.solrabex.eba.restApi.models.ApplicationDetailItem;
import com.solrabex.eba.restApi.models.ContinueProcessItem;
import com.solrabex.eba.restApi.models.FinalizeMobileSignItem;
import com.solrabex.eba.restApi.models.HistoryTabCountsItem;
import com.solrabex.eba.restApi.models.InitializeMobileSignItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.solrabex.eba.restApi.models.LoginRememberMeStatus;
import com.solrabex.eba.restApi.models.LoginToken;
import com.solrabex.eba.restApi.models.LoginTwoFactorStatus;
import com.solrabex.eba.restApi.models.OpenFromMailItem;
import com.solrabex.eba.restApi.models.SingleParameterItem;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.solrabex.eba.restApi.models.TabsCountItem;
import com.solrabex.eba.restApi.parameters.ChangePasswordParameter;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import com.solrabex.eba.restApi.parameters.DelegationAddParameter;
import com.solrabex.eba.restApi.parameters.DeleteDelegationParameter;
import com.solrabex.eba.restApi.parameters.DeleteNotificationParameter;
import com.solrabex.eba.restApi.parameters.DocumentShowParameter;
import com.solrabex.eba.restApi.parameters.EventParameter;
import com.solrabex.eba.restApi.parameters.FinalizeMobileSigningParameter;
import com.solrabex.eba.restApi.parameters.FlowGraphImageParameter;
import com.solrabex.eba.restApi.parameters.GoogleLoginParameter;
import com.solrabex.eba.restApi.parameters.HistoryAllParameter;
import com.solrabex.eba.restApi.parameters.InitializeMobileSigningParameter;
import com.solrabex.eba.restApi.parameters.IsSeenMessageParameter;
import com.solrabex.eba.restApi.parameters.IsSeenRequestParameter;
import com.solrabex.eba.restApi.parameters.LoginAsDelegationParameter;
import com.solrabex.eba.restApi.parameters.LoginParameter;
import com.solrabex.eba.restApi.parameters.MainTabAllParameter;
import com.solrabex.eba.restApi.parameters.MainTabApproveParameter;
import com.solrabex.eba.restApi.parameters.MainTabMessageByProjectsParameter;
import com.solrabex.eba.restApi.parameters.MainTabMessageParameter;
import com.solrabex.eba.restApi.parameters.MainTabNotificaionParameter;
import com.solrabex.eba.restApi.parameters.MessageCreateParameter;
import com.solrabex.eba.restApi.parameters.MessageDeleteParameter;
import com.solrabex.eba.restApi.parameters.MessageToAndCCsInParameter;
import com.solrabex.eba.restApi.parameters.MessagesByProcessParameter;
import com.solrabex.eba.restApi.parameters.MessagesCountByProcessParameter;
import com.solrabex.eba.restApi.parameters.OpenApplicationParameter;
import com.solrabex.eba.restApi.parameters.OpenFromMailParameter;
import com.solrabex.eba.restApi.parameters.PagePropertiesParamater;
import com.solrabex.eba.restApi.parameters.ProcessHistoryParameter;
import com.solrabex.eba.restApi.parameters.PushNotSetProperties;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Reply models are shared across endpoints, so changing a model such as AllProcessItem or
 * StatusInfoItem affects every method returning it.
 */
public interface EbaApi {
    /**
     * Sends its parameter in the request body, while login and loginWithTwoFactor below send their
     * values as query parameters; all three reply with LoginItem.
     */
    @POST("api/Login/Login")
    ApiCall<LoginItem> loginUser(@Body LoginParameter parameter);

    /**
     * Each argument becomes a query parameter on the URL; Retrofit URL-encodes the values and
     * leaves out any that are null.
     */
    @GET("api/Login/")
    ApiCall<LoginItem> login(@Query("id") String id, @Query("password") String password, @Query("language") String language, @Query("domain") String domain);

    /**
     * Takes no arguments, so the request carries neither a token nor a body.
     */
    @GET("api/languages/GetServerLanguage")
    ApiCall<AllServerLanguagesItem> getServerLanguages();

    @POST("api/TwoFactorAuthentication/IsEnabled")
    ApiCall<LoginTwoFactorStatus> isTwoFactorEnabled();

    @POST("api/Login/GetDomains")
    ApiCall<AllLoginDomainItem> getLoginDomains();

    /**
     * LoginToken is the body type for many calls below, such as getTabsCount, getDelegableProjects
     * and both delegation lists.
     */
    @POST("api/Languages/GetLanguage")
    ApiCall<AllClientLanguageItem> getClientLanguage(@Body LoginToken parameter);

    /**
     * Returns StatusInfoItem, the same reply model the delegation add and delete callbacks test
     * through its Status, ErrorCode and ErrorMessage fields.
     */
    @POST("api/Users/SetPushNotStatus")
    ApiCall<StatusInfoItem> setPushNotificationStatus(@Body PushNotSetProperties parameter);

    /**
     * Shares AllProcessItem with the approve, notification and history list calls, so one model
     * parses all of them.
     */
    @POST("api/ProcessHistory/ProcessEventsAndAttributes")
    ApiCall<AllProcessItem> getProcessEvents(@Body EventParameter parameter);

    /**
     * Paired with getMessagesByProcess below, which takes its own parameter type and returns
     * AllMessagesItem.
     */
    @POST("api/Messages/MessagesCountByProcess")
    ApiCall<AllMessagesCountItem> getMessagesCountByProcess(@Body MessagesCountByProcessParameter parameter);

    @POST("api/MainScreen/AllCount")
    ApiCall<TabsCountItem> getTabsCount(@Body LoginToken loginToken);

    /**
     * getHistoryCounts, getHistoryGroup and getHistoryList all take HistoryAllParameter, so one
     * filled parameter object can drive all three requests.
     */
    @POST("api/History/AllHistoryCount")
    ApiCall<HistoryTabCountsItem> getHistoryCounts(@Body HistoryAllParameter parameter);

    /**
     * getAllApproves and getNotifications differ only in path and body type; both reply with
     * AllProcessItem.
     */
    @POST("api/Approves/All")
    ApiCall<AllProcessItem> getAllApproves(@Body MainTabApproveParameter parameter);

    @POST("api/Notifications/All")
    ApiCall<AllProcessItem> getNotifications(@Body MainTabNotificaionParameter parameter);

    @POST("api/Messages/MainMessages")
    ApiCall<AllMessagesItem> getMainMessages(@Body MainTabMessageParameter parameter);

    /**
     * Message create and delete both return StatusInfoItem, so success is read from that model.
     */
    @POST("api/Message/Create")
    ApiCall<StatusInfoItem> createMessage(@Body MessageCreateParameter parameter);

    @POST("api/MainScreen/DeleteEbaMessage")
    ApiCall<StatusInfoItem> deleteMessage(@Body MessageDeleteParameter parameter);

    /**
     * Takes its own parameter type, while deleteEbaNotification below reuses
     * DocumentShowParameter.
     */
    @POST("api/MainScreen/DeleteNotificationList")
    ApiCall<StatusInfoItem> deleteNotifications(@Body DeleteNotificationParameter parameter);

    @POST("api/Message/GetMessageToAndCC")
    ApiCall<AllMessageToAndCCItem> getMessageToAndCC(@Body MessageToAndCCsInParameter parameter);

    /**
     * Delegable projects and delegable positions both take only a LoginToken.
     */
    @POST("api/Projects/DelegableProjects")
    ApiCall<AllProjectsItem> getDelegableProjects(@Body LoginToken loginToken);

    /**
     * The three ProjectBased calls, for approves, notifications and the main list, take a
     * LoginToken and share AllProcessesByProject with getHistoryGroup and
     * getMainMessagesByProject.
     */
    @POST("api/Approves/AllProjectBased")
    ApiCall<AllProcessesByProject> getApprovesProjectBased(@Body LoginToken loginToken);

    @POST("api/Notifications/AllProjectBased")
    ApiCall<AllProcessesByProject> getNotificationsProjectBased(@Body LoginToken loginToken);

    /**
     * OpenFromMailItem is returned by no other method.
     */
    @POST("api/Users/OpenRequestFromMail")
    ApiCall<OpenFromMailItem> openRequestFromMail(@Body OpenFromMailParameter parameter);

    /**
     * Paired with openApplication, which returns ApplicationDetailItem for a single application
     * parameter.
     */
    @POST("api/Applications/UserApplications")
    ApiCall<AllApplicationsItem> getUserApplications(@Body LoginToken loginToken);

    @POST("api/History/GetHistoryGroup")
    ApiCall<AllProcessesByProject> getHistoryGroup(@Body HistoryAllParameter parameter);

    @POST("api/History/GetHistoryList")
    ApiCall<AllProcessItem> getHistoryList(@Body HistoryAllParameter parameter);

    @POST("api/Positions/DelegablePositions")
    ApiCall<AllPositionsItem> getDelegablePositions(@Body LoginToken loginToken);

    /**
     * Six query parameters, each URL-encoded by Retrofit and dropped when null; the reply is the
     * same LoginItem as the other logins.
     */
    @GET("api/TwoFactorAuthentication/Login/")
    ApiCall<LoginItem> loginWithTwoFactor(@Query("id") String id, @Query("password") String password, @Query("mfaParam") String mfaParam, @Query("language") String language, @Query("twoFactorCode") String twoFactorCode, @Query("domain") String domain);

    /**
     * Used by DelegationManager.loginAsDelegation, which fills the token and delegation id;
     * LoginAsDelegationCallback then checks Status on the LoginItem.
     */
    @POST("api/login/AsDelegate")
    ApiCall<LoginItem> loginAsDelegate(@Body LoginAsDelegationParameter loginAsDelegationParameter);

    /**
     * The only method returning AllMainListItem.
     */
    @POST("api/MainScreen/MainList")
    ApiCall<AllMainListItem> getMainList(@Body MainTabAllParameter mainTabAllParameter);

    @POST("api/MainScreen/MainListProjectBased")
    ApiCall<AllProcessesByProject> getMainListProjectBased(@Body LoginToken loginToken);

    /**
     * Takes the same DocumentShowParameter as showDocuments but returns StatusInfoItem.
     */
    @POST("api/MainScreen/DeleteEbaNotification")
    ApiCall<StatusInfoItem> deleteEbaNotification(@Body DocumentShowParameter documentShowParameter);

    @POST("api/Documents/ShowDocuments")
    ApiCall<AllDocumentsItem> showDocuments(@Body DocumentShowParameter documentShowParameter);

    /**
     * The only call returning ContinueProcessItem.
     */
    @POST("api/ProcessEvents/Continue")
    ApiCall<ContinueProcessItem> continueProcess(@Body ContinueProcessParameter continueProcessParameter);

    /**
     * Both AllWithProjectFilter calls take PagePropertiesParamater and return AllProcessItem, like
     * getAllApproves and getNotifications.
     */
    @POST("api/Notifications/AllWithProjectFilter")
    ApiCall<AllProcessItem> getNotificationsWithProjectFilter(@Body PagePropertiesParamater pagePropertiesParamater);

    @POST("api/Approves/AllWithProjectFilter")
    ApiCall<AllProcessItem> getApprovesWithProjectFilter(@Body PagePropertiesParamater pagePropertiesParamater);

    @POST("api/Password/Change")
    ApiCall<StatusInfoItem> changePassword(@Body ChangePasswordParameter changePasswordParameter);

    /**
     * Another login path returning LoginItem, with its own parameter type.
     */
    @POST("api/Login/GoogleLogin")
    ApiCall<LoginItem> loginWithGoogle(@Body GoogleLoginParameter googleLoginParameter);

    @POST("api/Users/All")
    ApiCall<AllUsersItem> getAllUsers(@Body LoginToken usersPropertiesParameter);

    /**
     * Used by DelegationManager.loadTakenDelegations; a true Status leads to onSuccess, and
     * getTakenDelegationList copies the reply's TakenDelegations.
     */
    @POST("api/TakenDelegation/Properties")
    ApiCall<AllDelegationTakenItem> getTakenDelegations(@Body LoginToken loginToken);

    /**
     * SingleParameterItem is returned only here.
     */
    @POST("api/FlowGraphs/FlowGraphImage")
    ApiCall<SingleParameterItem> getFlowGraphImage(@Body FlowGraphImageParameter parameter);

    /**
     * setMessageAsSeen and setProcessAsSeen take different parameter types but both return
     * StatusInfoItem.
     */
    @POST("api/Message/SetAsSeen")
    ApiCall<StatusInfoItem> setMessageAsSeen(@Body IsSeenMessageParameter parameter);

    @POST("api/Applications/OpenApplication")
    ApiCall<ApplicationDetailItem> openApplication(@Body OpenApplicationParameter parameter);

    /**
     * initializeMobileSigning and finalizeMobileSigning use separate parameter and reply types;
     * this interface imposes no order between the two calls.
     */
    @POST("api/MobileSignature/InitializeMobileSigning")
    ApiCall<InitializeMobileSignItem> initializeMobileSigning(@Body InitializeMobileSigningParameter parameter);

    @POST("api/MobileSignature/FinalizeMobileSigning")
    ApiCall<FinalizeMobileSignItem> finalizeMobileSigning(@Body FinalizeMobileSigningParameter parameter);

    @POST("api/Login/GetRememberMeStatus")
    ApiCall<LoginRememberMeStatus> getRememberMeStatus();

    /**
     * Returns AllProcessesByProject like the other project-based lists.
     */
    @POST("api/Messages/MainMessagesBasedProject")
    ApiCall<AllProcessesByProject> getMainMessagesByProject(@Body MainTabMessageByProjectsParameter parameter);

    /**
     * Used by DelegationManager.loadGivenDelegations; getGivenDelegationList later splits the
     * reply's three lists into sections 0, 1 and 2.
     */
    @POST("api/GivenDelegation/ListDelegations")
    ApiCall<AllDelegationGivenItem> getGivenDelegations(@Body LoginToken loginToken);

    /**
     * Called by DelegationManager.addDelegation after it writes the token into the parameter; a
     * false Status triggers handleResponse with AddDelegationRetry.
     */
    @POST("api/GivenDelegation/AddDelegation")
    ApiCall<StatusInfoItem> addDelegation(@Body DelegationAddParameter addParameter);

    @POST("api/ProcessAttributes/SetAsSeen")
    ApiCall<StatusInfoItem> setProcessAsSeen(@Body IsSeenRequestParameter isSeenRequestParameter);

    /**
     * Reached through DelegationManager.deleteDelegation, which builds the parameter from a token
     * and a delegation id.
     */
    @POST("api/GivenDelegation/delete")
    ApiCall<StatusInfoItem> deleteGivenDelegation(@Body DeleteDelegationParameter parameter);

    @POST("api/Messages/MessagesByProcess")
    ApiCall<AllMessagesItem> getMessagesByProcess(@Body MessagesByProcessParameter parameter);

    /**
     * AllProcessesHistoryItem is returned only here, while getProcessEvents under the same
     * api/ProcessHistory path returns AllProcessItem.
     */
    @POST("api/ProcessHistory/ProcessHistory")
    ApiCall<AllProcessesHistoryItem> getProcessHistory(@Body ProcessHistoryParameter parameter);
}
