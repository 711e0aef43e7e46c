/*
 * Confirm-button handler for the warning dialog that handleEventClick shows before continuing a
 * flow whose event needs confirmation. It shows a progress indicator and sends the stored
 * parameter to continueProcess with a ContinueResultCallback, which later hides the indicator and
 * shows the outcome. It then dismisses the dialog without waiting for the response.
 */
package com.solrabex.eba.ui.history.quickview;

import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi2;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.parameters.ContinueProcessParameter;
import cn.pedant.SweetAlert.SweetAlertDialog;

class ConfirmContinueListener implements SweetAlertDialog.OnSweetClickListener {
    final HistoryWorkflowQuickViewActivity activity;
    final ContinueProcessParameter parameter;

    ConfirmContinueListener(HistoryWorkflowQuickViewActivity activity, ContinueProcessParameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public void onClick(SweetAlertDialog sDialog) {
        AppHelper.getInstance(activity).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        ProcessApi2.getInstance(activity).continueProcess(parameter, new ContinueResultCallback(this, activity));

        sDialog.dismissWithAnimation();
    }
}
