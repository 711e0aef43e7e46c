/*
 * Runs a ZXing barcode scanner screen and hands the decoded text back to whichever screen started
 * it. onCreate wraps the scanner view in a CaptureManager, configures it from the launching intent
 * and any saved state, and starts decoding. Each lifecycle callback then forwards to that manager,
 * so the camera is paused, resumed, saved and released together with the activity.
 */
package com.solrabex.eba.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrabex.eba.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class LoginQRCodeActivity extends AppCompatActivity {

	private CaptureManager captureManager;
	private CompoundBarcodeView barcodeView;

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar's up arrow behaves exactly like the back key.
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero for both animation resources turns off the enter transition; onPause does the same
		// for the exit.
		overridePendingTransition(0, 0);
		setContentView(R.layout.login_qrcode_activity);
		barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
		captureManager = new CaptureManager(this, barcodeView);
		captureManager.initializeFromIntent(getIntent(), savedInstanceState);
		captureManager.decode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		captureManager.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the scanner view consumes stops here; any other key, such as back, falls through
		// to the default handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		captureManager.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		captureManager.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		captureManager.onSaveInstanceState(outState);
	}
}
