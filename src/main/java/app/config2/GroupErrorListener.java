package app.config2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Turns any Volley failure into callback.error(). The VolleyError details are dropped, so callers
 * cannot tell a network failure from a rejected group.
 */
public final class GroupErrorListener implements Response.ErrorListener {
    public final GroupConfigCallback callback;

    public GroupErrorListener(GroupConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.error();
    }
}
