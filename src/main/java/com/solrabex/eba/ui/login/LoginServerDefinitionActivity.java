/*
 * Adds a new server entry, or edits the one passed in as JSON under "ServerItem", and stores it
 * through AuthRepository. Both save buttons first run isAddressUnique, then save, which validates
 * the URL and alias, appends a trailing slash and writes the entry according to mode. A success
 * dialog's confirm button sets RESULT_OK and closes the screen. Warning dialogs only dismiss
 * themselves and leave the form open. The QR button starts the scanner, and onActivityResult
 * copies the scanned text into the address field.
 */
package com.solrabex.eba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.model.StringPair;
import com.google.gson.Gson;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Iterator;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginServerDefinitionActivity extends AppCompatActivity {

	private EditText serverAddressInput;
	private EditText serverAliasInput;
	/**
	 * The entry being edited, or null when adding. It is both the key passed to updateServer and
	 * the switch that skips the duplicate check.
	 */
	private StringPair serverItem;
	/**
	 * Fixed once in bindViews: insert when no entry was passed in, update otherwise.
	 */
	private SaveMode mode;
	private Toolbar toolbar;

	/**
	 * Only the success path calls this; RESULT_OK is what makes the server list screen reload.
	 */
	private void closeAfterSave(SweetAlertDialog sweetAlertDialog) {
		sweetAlertDialog.dismissWithAnimation();
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void onBackClicked(View view) {
		finish();
	}

	private void save(String address, String alias) {
		SweetAlertDialog sweetAlertDialog;
		SweetAlertDialog.OnSweetClickListener confirmClickListener;
		// Checks run in order, URL first and then a non-empty alias. The first failure shows a
		// warning and nothing is stored.
		if (!URLUtil.isValidUrl(address)) {
			sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(LanguageManager.getInstance().translate("1701153", "uyari")).setContentText(LanguageManager.getInstance().translate("1100352", "sunucu_adresi_uygun_deil")).setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"));
			confirmClickListener = sweetDialog -> sweetDialog.dismissWithAnimation();
		} else {
			if (alias.length() < 1) {
				sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(LanguageManager.getInstance().translate("1701153", "uyari")).setContentText(LanguageManager.getInstance().translate("1100472", "takma_isim_alani_zorunludur")).setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"));
				confirmClickListener = sweetDialog -> sweetDialog.dismissWithAnimation();
			} else {
				if (!address.substring(address.length() - 1).equals("/")) {
					address = address + "/";
				}
				StringPair serverItem = new StringPair();
				serverItem.first = address;
				serverItem.second = alias;
				switch (mode) {
					case insert:
						AuthRepository.getInstance(this).addServer(serverItem);
						break;
					case update:
						// The original pair is passed alongside the new one so the repository can
						// find the entry to replace.
						AuthRepository.getInstance(this).updateServer(this.serverItem, serverItem);
						break;
					default:
						break;
				}
				// The same success dialog follows both an insert and an update.
				sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(LanguageManager.getInstance().translate("1701154", "bilgilendirme")).setContentText(LanguageManager.getInstance().translate("1100363", "basari_ile_kaydedildi")).setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam"));
				confirmClickListener = sweetDialog -> closeAfterSave(sweetDialog);
			}
		}
		sweetAlertDialog.setConfirmClickListener(confirmClickListener).show();
	}

	private void setupToolbar() {
		toolbar = findToolbar();
		// Not null here, because findToolbar has already registered the toolbar as the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100329", "ayarlar"));
		// Navigating back this way sets no result, so the list screen does not reload.
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
	}

	private Toolbar findToolbar() {
		// The toolbar is looked up and registered as the action bar only on the first call; later
		// calls return the cached view.
		if (toolbar == null) {
			toolbar = (Toolbar) findViewById(R.id.MainToolbar);
			toolbar.setNavigationContentDescription(LanguageManager.getInstance().translate("1100329", "ayarlar"));
			setSupportActionBar(toolbar);
		}
		return toolbar;
	}

	private void bindViews(Bundle savedInstanceState) {
		FancyButton buttonSave;
		// With no extra, getStringExtra gives null and Gson returns null, which selects insert
		// mode below.
		serverItem = new Gson().fromJson(getIntent().getStringExtra("ServerItem"), StringPair.class);
		FancyButton buttonQrCode = (FancyButton) findViewById(R.id.ButtonQrCode);
		buttonSave = (FancyButton) findViewById(R.id.ButtonSave);
		FancyButton buttonDemoSave = (FancyButton) findViewById(R.id.ButtonDemoSave);
		serverAddressInput = (EditText) findViewById(R.id.TxtServerAddress);
		serverAliasInput = (EditText) findViewById(R.id.TxtServerAlias);
		SaveMode saveMode;
		if (serverItem == null) {
			serverAddressInput.setText("");
			serverAliasInput.setText("");
			saveMode = SaveMode.insert;
		} else {
			serverAddressInput.setText(serverItem.first);
			serverAliasInput.setText(serverItem.second);
			saveMode = SaveMode.update;
		}
		mode = saveMode;
		buttonQrCode.setOnClickListener(view -> onScanQrClicked(view));
		buttonSave.setOnClickListener(view -> onSaveClicked(view));
		buttonDemoSave.setOnClickListener(view -> onDemoSaveClicked(view));
	}

	// When adding a new server, warns and closes if a stored address already equals the given one.
	private boolean isAddressUnique(String address) {
		// In update mode no check is made and this returns true. The match compares each stored
		// address with the address as typed, with or without the slash that save appends.
		boolean isAvailable = false;
		if (serverItem == null) {
			List<StringPair> serverList = AuthRepository.getInstance(this).getServerList();
			if (serverList != null && serverList.size() > 0) {
				Iterator<StringPair> it = serverList.iterator();
				while (true) {
					if (!it.hasNext()) {
						break;
					}
					String stored = it.next().first;
					if (stored.equals(address) || stored.equals(address + "/")) {
						isAvailable = true;
						break;
					}
				}
			}
			if (isAvailable) {
				// Confirming closes the whole screen without a result, so the list is not
				// reloaded.
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(LanguageManager.getInstance().translate("1701153", "uyari")).setContentText(getString(R.string.address_already_added)).setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam")).setConfirmClickListener(dialog -> closeAfterDuplicate(dialog)).show();
			}
		}
		// isAvailable is true when a match was found, so the result is inverted to mean "no
		// duplicate".
		return !isAvailable;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful scan replaces the address; a cancelled scan leaves the field
		// unchanged.
		if (requestCode == AppConstants.REQUEST_QR_SCAN.intValue() && resultCode == RESULT_OK) {
			serverAddressInput.setText("");
			serverAddressInput.setText(data.getStringExtra("SCAN_RESULT"));
		}
	}

	private void onScanQrClicked(View view) {
		Intent intent = new Intent(this, LoginQRCodeActivity.class);
		// The request code is what routes the scanner's result back to onActivityResult.
		new ActivityLauncher(this, intent, false, true, AppConstants.REQUEST_QR_SCAN.intValue()).execute(new Void[0]);
	}

	private void onSaveClicked(View view) {
		String address = serverAddressInput.getText().toString();
		String alias = serverAliasInput.getText().toString();
		if (isAddressUnique(address)) {
			save(address, alias);
		}
	}

	/**
	 * Uses the demo address and alias from string resources. If that address is already stored,
	 * the duplicate dialog closes the screen.
	 */
	private void onDemoSaveClicked(View view) {
		String address = getString(R.string.demo_server_address);
		String alias = getString(R.string.demo_server_nick);
		if (isAddressUnique(address)) {
			// The fields are filled so the form shows the demo values, but save receives them
			// directly rather than reading the fields.
			serverAddressInput.setText(address);
			serverAliasInput.setText(alias);
			save(address, alias);
		}
	}

	private void closeAfterDuplicate(SweetAlertDialog sweetAlertDialog) {
		sweetAlertDialog.dismissWithAnimation();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide in on open; onPause swaps in the matching close animation.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.login_server_definition_activity);
		setupToolbar();
		bindViews(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	enum SaveMode {
		insert,
		update
	}
}
