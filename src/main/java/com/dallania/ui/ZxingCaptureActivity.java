/*
 * Shows a QR code scanner built on the journeyapps CaptureManager and DecoratedBarcodeView.
 * onCreate writes scan options into the launching intent, inflates the scanner layout, starts
 * decoding and overlays a rounded cancel button. Pause, resume, destroy and state saving are
 * forwarded to the CaptureManager, and key presses go to the barcode view first. When the camera
 * permission is denied, the screen finishes with RESULT_OK and an intent whose "MWC_ERROR" extra
 * is "permission".
 */
package com.dallania.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import app.util.support.CommonUtils;
import app.ui.ZxingCaptureCallback;
import app.ui.OutlinedShapeDrawable;
import app.ui.FinishClickListener;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvivel.isnacademy.R;

public class ZxingCaptureActivity extends Activity {
	public CaptureManager scanner;
	public DecoratedBarcodeView barcodeView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Scanner options are written into the launching intent itself, before
		// scanner.initializeFromIntent(getIntent(), ...) reads it below.
		Intent zxingIntent = getIntent();
		zxingIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		zxingIntent.setAction("com.google.zxing.client.android.SCAN");
		zxingIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		zxingIntent.putExtra("BEEP_ENABLED", false);
		zxingIntent.putExtra("SCAN_ORIENTATION_LOCKED", false);
		
        // Runs after the intent edits; only the options matter to the scanner, which reads them
        // later.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.hide();
        }

        // Sets the content view and must precede the CaptureManager, which wraps the returned
        // view.
        barcodeView = createBarcodeView();
        
        barcodeView.getBarcodeView().addStateListener(new ZxingCaptureCallback(this));
        
        scanner = new CaptureManager(this, barcodeView);
        // Reads the options written above; a saved bundle from onSaveInstanceState is passed in as
        // well.
        scanner.initializeFromIntent(getIntent(), savedInstanceState);
        
        scanner.decode();
        
    	// add a cancel button on top of the scanner view
    	int leftMargin = CommonUtils.dpToPx(ZxingCaptureActivity.this, 5);
    	// Sizes are given in dp and turned into pixels so the button looks the same on any
    	// density. buttonTextSize is used as horizontal padding, not as text size.
    	int buttonRadius = CommonUtils.dpToPx(ZxingCaptureActivity.this, 7);
    	int buttonHeight = CommonUtils.dpToPx(ZxingCaptureActivity.this, 39);
    	
    	int buttonTextSize = CommonUtils.dpToPx(ZxingCaptureActivity.this, 7);

    	Button cancel = new Button(ZxingCaptureActivity.this);
    	cancel.setText(R.string.qrcode_cancel);
    	cancel.setTextSize(15);
    	cancel.setX(CommonUtils.dpToPx(ZxingCaptureActivity.this,30));
    	cancel.setY(CommonUtils.dpToPx(ZxingCaptureActivity.this,30));
    	// A zero minimum height lets the fixed 39 dp height from the layout params apply.
    	cancel.setMinHeight(0);
    	
    	cancel.setGravity(Gravity.CENTER);
    	cancel.setPadding(buttonTextSize, 0, buttonTextSize, 0);
    	
    	LinearLayout.LayoutParams nul=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);	
    	nul.setMargins(leftMargin, 0, 0, 0);										
         
		// Eight values give each of the four corners an x and y radius; null inset arrays make a
		// solid rounded rectangle.
		RoundRectShape r = new RoundRectShape(new float[] { buttonRadius, buttonRadius, buttonRadius,
				buttonRadius, buttonRadius, buttonRadius, buttonRadius,
				buttonRadius}, null, null);
  
		OutlinedShapeDrawable shape = new OutlinedShapeDrawable(
				this, r);
    	cancel.setLayoutParams(nul);
        	
    	cancel.setBackground(shape);
    	
    	cancel.setOnClickListener(new FinishClickListener(ZxingCaptureActivity.this));
    	
    	barcodeView.addView(cancel);

        barcodeView.setStatusText("");
    }
	
	/**
   	 * Resumes scanning when the camera permission is granted, otherwise
   	 * finishes with a permission error.
   	 *
   	 * @param requestCode  requestCode.
   	 * @param permissions  permissions requested.
   	 * @param grantResults  grantResults.
   	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the scanner's own camera request is handled; other request codes are ignored.
		if (requestCode == CaptureManager.getCameraPermissionReqCode()) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted 
            	barcodeView.resume();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                // permission denied!
            	Intent resultIntent = new Intent("com.google.zxing.client.android.SCAN");
            	resultIntent.putExtra("MWC_ERROR", "permission");
                setResult(Activity.RESULT_OK , resultIntent);
                finish();
            }

        }
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Android hands this bundle back as savedInstanceState in onCreate, where it is passed to
        // scanner.initializeFromIntent.
        scanner.onSaveInstanceState(outState);
    }
    
    /**
     * Inflates the scanner layout as the content view and returns its barcode view.
     */
    public DecoratedBarcodeView createBarcodeView() {
        setContentView(R.layout.zxing_capture);
        return (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    }
    
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        scanner.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; only when it does not consume the key does the
        // default handling run.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scanner pauses with the activity and resumes in onResume.
        scanner.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        scanner.onResume();
    }
    
}
