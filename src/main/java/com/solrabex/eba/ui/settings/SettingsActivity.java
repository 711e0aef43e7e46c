/*
 * A settings screen with three push-notification switches, a password-change form and a button
 * that resets a stored choice. Each switch writes its flag to SettingsManager and then sends all
 * three flags to the server together. A password change shows a progress dialog, submits the three
 * password fields through SettingsManager, and on success saves the new password locally and
 * clears the form. Labels, hints and button texts are all filled in from LanguageManager
 * translations when the screen opens.
 */
package com.solrabex.eba.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.PushRegistrar;
import com.solrabex.eba.api.SettingsManager;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.StatusInfoItem;
import com.kyleduo.switchbutton.SwitchButton;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Push notification toggles, password change and resetting the remembered next-step choice.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Mirror the three notification flags in SettingsManager; they are read only at startup and
     * written back on every change.
     */
    private SwitchButton approveSwitch;
    private SwitchButton notificationSwitch;
    private SwitchButton messageSwitch;
    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar();
        initViews();
    }

    /**
     * Uses the toolbar that BaseActivity provides; the up arrow simply closes the screen.
     */
    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100329", "ayarlar"));
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initViews() {
        SettingsManager settings = SettingsManager.getInstance(this);
        ((TextView) findViewById(R.id.LblNotifications)).setText(LanguageManager.getInstance().translate("1100404", "bildirim"));
        ((TextView) findViewById(R.id.LblApprove)).setText(LanguageManager.getInstance().translate("1701113", "onaylar"));
        ((TextView) findViewById(R.id.LblNotification)).setText(LanguageManager.getInstance().translate("1700015", "bilgilendirmeler"));
        ((TextView) findViewById(R.id.LblMessage)).setText(LanguageManager.getInstance().translate("1700219", "iletiler"));
        ((TextView) findViewById(R.id.LblChangePassword)).setText(LanguageManager.getInstance().translate("1100405", "şifre_değiştir"));

        approveSwitch = findViewById(R.id.ChkApprove);
        notificationSwitch = findViewById(R.id.ChkNotification);
        messageSwitch = findViewById(R.id.ChkMessage);
        // The initial states are set before any listener is attached, so opening the screen sends
        // nothing to the server.
        approveSwitch.setChecked(settings.isApproveNotificationEnabled());
        notificationSwitch.setChecked(settings.isNotificationEnabled());
        messageSwitch.setChecked(settings.isMessageNotificationEnabled());
        // Each toggle saves its own flag first, so sendPushSettings reads the new value along with
        // the other two.
        approveSwitch.setOnCheckedChangeListener((button, checked) -> {
            SettingsManager.getInstance(this).setApproveNotificationEnabled(checked);
            sendPushSettings();
        });
        notificationSwitch.setOnCheckedChangeListener((button, checked) -> {
            SettingsManager.getInstance(this).setNotificationEnabled(checked);
            sendPushSettings();
        });
        messageSwitch.setOnCheckedChangeListener((button, checked) -> {
            SettingsManager.getInstance(this).setMessageNotificationEnabled(checked);
            sendPushSettings();
        });

        currentPasswordInput = findViewById(R.id.TxtCurrentPassword);
        newPasswordInput = findViewById(R.id.TxtNewPassword);
        confirmPasswordInput = findViewById(R.id.TxtNewPasswordConfirm);
        currentPasswordInput.setHint(LanguageManager.getInstance().translate("1800690", "mevcut_sifre"));
        newPasswordInput.setHint(LanguageManager.getInstance().translate("1800691", "yeni_sifre"));
        confirmPasswordInput.setHint(LanguageManager.getInstance().translate("1800692", "yeni_sifre_tekrar"));

        Button changePasswordButton = findViewById(R.id.ButtonChangePassword);
        changePasswordButton.setText(LanguageManager.getInstance().translate("1100405", "şifre_değiştir"));
        changePasswordButton.setOnClickListener(this::onChangePasswordClick);

        Button resetChoiceButton = findViewById(R.id.ButtonResetMyChoice);
        resetChoiceButton.setText(LanguageManager.getInstance().translate("1800685", "secimimi_sifirla"));
        resetChoiceButton.setOnClickListener(this::onResetMyChoiceClick);
    }

    /**
     * Sends every flag as 1 or 0. For example, approvals on, notifications off and messages on
     * gives (1, 0, 1). The response is not used.
     */
    private void sendPushSettings() {
        SettingsManager settings = SettingsManager.getInstance(this);
        PushRegistrar.getInstance(this).updatePushSettings(settings.isApproveNotificationEnabled() ? 1 : 0, settings.isNotificationEnabled() ? 1 : 0, settings.isMessageNotificationEnabled() ? 1 : 0, new ProgressCallback<StatusInfoItem>(this) {
            @Override
            public void onSuccess(StatusInfoItem response) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The three fields are passed exactly as typed, and this screen does not check them before the
     * call.
     */
    private void onChangePasswordClick(View view) {
        AppHelper.getInstance(this).hideKeyboard();
        AppHelper.getInstance(this).showProgress(LanguageManager.getInstance().translate("1100370", "yukleniyor"), LanguageManager.getInstance().translate("1100373", "lutfen_bekleyin"));
        SettingsManager.getInstance(this).changePassword(currentPasswordInput.getText().toString(), newPasswordInput.getText().toString(), confirmPasswordInput.getText().toString(), new ProgressCallback<StatusInfoItem>(this) {
            @Override
            public void onSuccess(StatusInfoItem response) {
                // The new password is read and saved before the fields are cleared; reversing that
                // order would save an empty string. All view changes go through runOnUiThread.
                runOnUiThread(() -> {
                    AuthRepository.getInstance(SettingsActivity.this).savePassword(newPasswordInput.getText().toString());
                    currentPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    showSuccess();
                });
            }

            @Override
            public void onFinish() {
                // The progress dialog shown at the start of the click is closed here, not in
                // onSuccess.
                runOnUiThread(() -> AppHelper.getInstance(SettingsActivity.this).dismissProgress());
            }
        });
    }

    /**
     * Stores -1 as the choice and confirms at once, without any server call.
     */
    private void onResetMyChoiceClick(View view) {
        AuthRepository.getInstance(this).saveMyChoice(-1);
        showSuccess();
    }

    /**
     * Used by both the password change and the reset. The confirm button only dismisses the
     * dialog.
     */
    private void showSuccess() {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme"))
                .setContentText(LanguageManager.getInstance().translate("1100363", "basari_ile_kaydedildi"))
                .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"))
                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                .show();
    }
}
