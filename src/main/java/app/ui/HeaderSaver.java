package app.ui;

import com.android.volley.Response;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Saves the received header bitmap to a private file, then runs the follow-up task.
 */
public class HeaderSaver implements Response.Listener<Bitmap> {
    public final BaseConfigActivity activity;
    public final Runnable onDone;

    /**
     * Callback for the header bitmap; the cast below requires the result to be a Bitmap.
     */
    public HeaderSaver(BaseConfigActivity baseConfigActivity, Runnable r) {
        this.activity = baseConfigActivity;
        this.onDone = r;
    }

    @Override
    public void onResponse(Bitmap o) {
        Bitmap bitmap;
        bitmap = (Bitmap) o;

        try {
            //write file for app header
            FileOutputStream fileOutputStream = activity.openFileOutput("app-header", 0);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            //unable to change header
        }
        // Runs even when writing failed, so the follow-up never waits on the header file.
        onDone.run();
    }
}
