/*
 * Volley error listener that ignores the error details and runs the stored task, so a failed
 * request still continues the flow.
 */
package app.ui;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class DoneCallback implements Response.ErrorListener {

    public final Runnable onDone;

    public DoneCallback(BaseConfigActivity baseConfigActivity, Runnable r) {
        this.onDone = r;
    }

    @Override
    public void onErrorResponse(VolleyError result) {onDone.run();}
}
