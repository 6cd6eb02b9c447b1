package app.config2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.NativeBridge;

import com.dallania.ui.ZxingCaptureActivity;

/**
 * startScan launches ZxingCaptureActivity with request code 3 and keeps the callback.
 * onActivityResult consumes only code 3 while a callback is pending. It stores [result, error] in
 * callback.result, runs the callback, then clears it so each scan reports once.
 */
public class ScanResultHandler {
    public NativeBridge.BridgeCallback callback = null;

    public boolean onActivityResult(int requestCode, Intent data) {

        if (callback == null) {
            return false;
        }

        // Returns true only when it handled code 3 with a callback pending. Other codes are left
        // to other handlers.
        if (requestCode == 3) {
            String error = "";
            String result = "";

            if (callback != null) {
                // A SCAN_RESULT extra gives [text, ""], MWC_ERROR gives ["", "error"], and a null
                // intent gives ["", "cancel"]. Extras with neither key give ["", ""].
                if (data != null) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        if (extras.containsKey("SCAN_RESULT")) {
                            result = (String)extras.get("SCAN_RESULT");
                        }
                        else if (extras.containsKey("MWC_ERROR")) {
                            error = "error";
                        }
                    }
                }
                else {
                    error = "cancel";
                }

                callback.result = new String[] {result, error};
                callback.run();
            }

            callback = null;
            return true;
        }

        return false;
    }

    public void startScan(Activity activity, NativeBridge.BridgeCallback callback) {
        Intent intent = new Intent(activity, ZxingCaptureActivity.class);
        activity.startActivityForResult(intent, 3);
        // Calling startScan again replaces any callback still waiting, so only the latest caller
        // is notified.
        this.callback = callback;
    }
}
