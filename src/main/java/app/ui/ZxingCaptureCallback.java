/*
 * Listens to camera preview states during barcode capture, ignoring each one except a camera
 * error, which ends the capture activity with a result.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.dallania.ui.ZxingCaptureActivity;
import com.journeyapps.barcodescanner.CameraPreview;

public class ZxingCaptureCallback implements CameraPreview.StateListener {
    public final ZxingCaptureActivity activity;

    public ZxingCaptureCallback(ZxingCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void previewSized() {
    }

    @Override
    public void previewStarted() {
    }

    @Override
    public void previewStopped() {
    }

    @Override
    public void cameraClosed() {
    }

    @Override
    public void cameraError(Exception e) {
        // The error is returned as RESULT_OK with an MWC_ERROR extra, so a receiver can tell a
        // failure from a scan only by that extra.
        final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("MWC_ERROR", "camera Error");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
