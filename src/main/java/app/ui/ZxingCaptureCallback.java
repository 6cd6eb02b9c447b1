package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.dallania.ui.ZxingCaptureActivity;

public class ZxingCaptureCallback implements b.c.a.j.a_2 {
    public final ZxingCaptureActivity activity;

    public ZxingCaptureCallback(ZxingCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    /**
     * A camera failure is reported as RESULT_OK with an MWC_ERROR extra, so callers must check the
     * extra to tell it from a scan.
     */
    @Override
    public void a(Exception e) {
        final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("MWC_ERROR", "camera Error");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
