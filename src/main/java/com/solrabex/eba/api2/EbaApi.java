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

import k.q.f_2;
import k.q.o;
import k.q.t;

public interface EbaApi {
    @o("api/Login/Login")
    ApiCall<LoginItem> loginUser(@k.q.a LoginParameter parameter);

    @f_2("api/Login/")
    ApiCall<LoginItem> login(@t("id") String id, @t("password") String password, @t("language") String language, @t("domain") String domain);

    @f_2("api/languages/GetServerLanguage")
    ApiCall<AllServerLanguagesItem> getServerLanguages();

    @o("api/TwoFactorAuthentication/IsEnabled")
    ApiCall<LoginTwoFactorStatus> isTwoFactorEnabled();

    @o("api/Login/GetDomains")
    ApiCall<AllLoginDomainItem> getLoginDomains();

    @o("api/Languages/GetLanguage")
    ApiCall<AllClientLanguageItem> getClientLanguage(@k.q.a LoginToken parameter);

    @o("api/Users/SetPushNotStatus")
    ApiCall<StatusInfoItem> setPushNotificationStatus(@k.q.a PushNotSetProperties parameter);

    @o("api/ProcessHistory/ProcessEventsAndAttributes")
    ApiCall<AllProcessItem> getProcessEvents(@k.q.a EventParameter parameter);

    @o("api/Messages/MessagesCountByProcess")
    ApiCall<AllMessagesCountItem> getMessagesCountByProcess(@k.q.a MessagesCountByProcessParameter parameter);

    @o("api/MainScreen/AllCount")
    ApiCall<TabsCountItem> getTabsCount(@k.q.a LoginToken loginToken);

    @o("api/History/AllHistoryCount")
    ApiCall<HistoryTabCountsItem> getHistoryCounts(@k.q.a HistoryAllParameter parameter);

    @o("api/Approves/All")
    ApiCall<AllProcessItem> getAllApproves(@k.q.a MainTabApproveParameter parameter);

    @o("api/Notifications/All")
    ApiCall<AllProcessItem> getNotifications(@k.q.a MainTabNotificaionParameter parameter);

    @o("api/Messages/MainMessages")
    ApiCall<AllMessagesItem> getMainMessages(@k.q.a MainTabMessageParameter parameter);

    @o("api/Message/Create")
    ApiCall<StatusInfoItem> createMessage(@k.q.a MessageCreateParameter parameter);

    @o("api/MainScreen/DeleteEbaMessage")
    ApiCall<StatusInfoItem> deleteMessage(@k.q.a MessageDeleteParameter parameter);

    @o("api/MainScreen/DeleteNotificationList")
    ApiCall<StatusInfoItem> deleteNotifications(@k.q.a DeleteNotificationParameter parameter);

    @o("api/Message/GetMessageToAndCC")
    ApiCall<AllMessageToAndCCItem> getMessageToAndCC(@k.q.a MessageToAndCCsInParameter parameter);

    @o("api/Projects/DelegableProjects")
    ApiCall<AllProjectsItem> getDelegableProjects(@k.q.a LoginToken loginToken);

    @o("api/Approves/AllProjectBased")
    ApiCall<AllProcessesByProject> getApprovesProjectBased(@k.q.a LoginToken loginToken);

    @o("api/Notifications/AllProjectBased")
    ApiCall<AllProcessesByProject> getNotificationsProjectBased(@k.q.a LoginToken loginToken);

    @o("api/Users/OpenRequestFromMail")
    ApiCall<OpenFromMailItem> openRequestFromMail(@k.q.a OpenFromMailParameter parameter);

    @o("api/Applications/UserApplications")
    ApiCall<AllApplicationsItem> getUserApplications(@k.q.a LoginToken loginToken);

    @o("api/History/GetHistoryGroup")
    ApiCall<AllProcessesByProject> getHistoryGroup(@k.q.a HistoryAllParameter parameter);

    @o("api/History/GetHistoryList")
    ApiCall<AllProcessItem> getHistoryList(@k.q.a HistoryAllParameter parameter);

    @o("api/Positions/DelegablePositions")
    ApiCall<AllPositionsItem> getDelegablePositions(@k.q.a LoginToken loginToken);

    @f_2("api/TwoFactorAuthentication/Login/")
    ApiCall<LoginItem> loginWithTwoFactor(@t("id") String id, @t("password") String password, @t("mfaParam") String mfaParam, @t("language") String language, @t("twoFactorCode") String twoFactorCode, @t("domain") String domain);

    @o("api/login/AsDelegate")
    ApiCall<LoginItem> loginAsDelegate(@k.q.a LoginAsDelegationParameter loginAsDelegationParameter);

    @o("api/MainScreen/MainList")
    ApiCall<AllMainListItem> getMainList(@k.q.a MainTabAllParameter mainTabAllParameter);

    @o("api/MainScreen/MainListProjectBased")
    ApiCall<AllProcessesByProject> getMainListProjectBased(@k.q.a LoginToken loginToken);

    @o("api/MainScreen/DeleteEbaNotification")
    ApiCall<StatusInfoItem> deleteEbaNotification(@k.q.a DocumentShowParameter documentShowParameter);

    @o("api/Documents/ShowDocuments")
    ApiCall<AllDocumentsItem> showDocuments(@k.q.a DocumentShowParameter documentShowParameter);

    @o("api/ProcessEvents/Continue")
    ApiCall<ContinueProcessItem> continueProcess(@k.q.a ContinueProcessParameter continueProcessParameter);

    @o("api/Notifications/AllWithProjectFilter")
    ApiCall<AllProcessItem> getNotificationsWithProjectFilter(@k.q.a PagePropertiesParamater pagePropertiesParamater);

    @o("api/Approves/AllWithProjectFilter")
    ApiCall<AllProcessItem> getApprovesWithProjectFilter(@k.q.a PagePropertiesParamater pagePropertiesParamater);

    @o("api/Password/Change")
    ApiCall<StatusInfoItem> changePassword(@k.q.a ChangePasswordParameter changePasswordParameter);

    @o("api/Login/GoogleLogin")
    ApiCall<LoginItem> loginWithGoogle(@k.q.a GoogleLoginParameter googleLoginParameter);

    @o("api/Users/All")
    ApiCall<AllUsersItem> getAllUsers(@k.q.a LoginToken usersPropertiesParameter);

    @o("api/TakenDelegation/Properties")
    ApiCall<AllDelegationTakenItem> getTakenDelegations(@k.q.a LoginToken loginToken);

    @o("api/FlowGraphs/FlowGraphImage")
    ApiCall<SingleParameterItem> getFlowGraphImage(@k.q.a FlowGraphImageParameter parameter);

    @o("api/Message/SetAsSeen")
    ApiCall<StatusInfoItem> setMessageAsSeen(@k.q.a IsSeenMessageParameter parameter);

    @o("api/Applications/OpenApplication")
    ApiCall<ApplicationDetailItem> openApplication(@k.q.a OpenApplicationParameter parameter);

    @o("api/MobileSignature/InitializeMobileSigning")
    ApiCall<InitializeMobileSignItem> initializeMobileSigning(@k.q.a InitializeMobileSigningParameter parameter);

    @o("api/MobileSignature/FinalizeMobileSigning")
    ApiCall<FinalizeMobileSignItem> finalizeMobileSigning(@k.q.a FinalizeMobileSigningParameter parameter);

    @o("api/Login/GetRememberMeStatus")
    ApiCall<LoginRememberMeStatus> getRememberMeStatus();

    @o("api/Messages/MainMessagesBasedProject")
    ApiCall<AllProcessesByProject> getMainMessagesByProject(@k.q.a MainTabMessageByProjectsParameter parameter);

    @o("api/GivenDelegation/ListDelegations")
    ApiCall<AllDelegationGivenItem> getGivenDelegations(@k.q.a LoginToken loginToken);

    @o("api/GivenDelegation/AddDelegation")
    ApiCall<StatusInfoItem> addDelegation(@k.q.a DelegationAddParameter addParameter);

    @o("api/ProcessAttributes/SetAsSeen")
    ApiCall<StatusInfoItem> setProcessAsSeen(@k.q.a IsSeenRequestParameter isSeenRequestParameter);

    @o("api/GivenDelegation/delete")
    ApiCall<StatusInfoItem> deleteGivenDelegation(@k.q.a DeleteDelegationParameter parameter);

    @o("api/Messages/MessagesByProcess")
    ApiCall<AllMessagesItem> getMessagesByProcess(@k.q.a MessagesByProcessParameter parameter);

    @o("api/ProcessHistory/ProcessHistory")
    ApiCall<AllProcessesHistoryItem> getProcessHistory(@k.q.a ProcessHistoryParameter parameter);
}
