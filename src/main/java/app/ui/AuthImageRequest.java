package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class AuthImageRequest extends b.a.b.a.i {
    public final String userAgent;

    public AuthImageRequest(BaseConfigActivity activity, String url, b.a.b.s.b_2 listener, int maxWidth, int maxHeight,
                            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, b.a.b.s.a_2 errorListener, String ua) {

        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        userAgent = ua;
    }

    /**
     * The returned map holds a single User-Agent entry, set to the value passed to the
     * constructor.
     */
    @Override
    public Map<String, String> c() {
        Map<String, String> params = new HashMap<>();
        params.put("User-Agent", userAgent);
        return params;
    }
}
