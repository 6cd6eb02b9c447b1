package app.config2;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley JSON request that sends a fixed User-Agent header. getHeaders returns a map holding
 * only that header.
 */
public final class UserAgentRequest extends JsonObjectRequest {
    public final String userAgent;

    public UserAgentRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String userAgent) {
        super(method, url, jsonRequest, listener, errorListener);
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        return headers;
    }
}
