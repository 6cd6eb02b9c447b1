/*
 * Fetches and decodes an image through Volley as ImageRequest does, but its request headers come
 * only from getHeaders, which reads the user agent stored at construction.
 */
package app.ui;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Response;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class AuthImageRequest extends ImageRequest {
    public final String userAgent;

    public AuthImageRequest(BaseConfigActivity activity, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String ua) {

        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        userAgent = ua;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on every call, so the request carries the User-Agent header and no other.
        Map<String, String> params = new HashMap<>();
        params.put("User-Agent", userAgent);
        return params;
    }
}
