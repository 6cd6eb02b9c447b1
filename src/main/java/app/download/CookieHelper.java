package app.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides access to WebCookieManagerBridge singleton
 * for features requiring use of HttpURLConnection
 * to share Android WebView's cookie jar.
 */
public class CookieHelper {
    /**
     * Sole instance used for serving CookieHelper Singleton
     */
    public static CookieHelper instance;

    /**
     * WebCookieManagerBridge instance to be used by Java networking code
     */
    public static java.net.CookieManager javaCookies;

    /**
     * Handle for shared Android-specific WebView cookie manager
     */
    public static android.webkit.CookieManager webCookies;

    /**
     * Old-SDK cookie sync routine handle
     */
    public static CookieSyncManager syncManager;

    /**
     * Class constructor, sets up the cookie managers and installs
     * the bridge as default cookie handler.
     *
     * @param context reference to Activity or Context object
     */
    public CookieHelper(Context context) {

        CookieSyncManager cookieSyncManager;

        // Prepare the WebKit cookie manager
        try {
            cookieSyncManager = CookieSyncManager.getInstance();
        } catch (IllegalStateException ignored) {
            cookieSyncManager = CookieSyncManager.createInstance(context.getApplicationContext());
        }

        // Get a reference to the default WebKit cookie manager and inject
        // it into our CookieManager's bridge delegation logic
        syncManager = cookieSyncManager;
        webCookies = android.webkit.CookieManager.getInstance();
        javaCookies = new WebCookieManagerBridge(webCookies, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(javaCookies);

    }

    /**
     * Returns the singleton instance of CookieHelper
     *
     * @param context context object for accessing the application's resources
     * @return the single CookieHelper instance
     */
    public static CookieHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new CookieHelper(context);
        return instance;
    }

    /**
     * Returns the cookie header value managed by Android web cookie manager
     * for the given URL, using WebCookieManagerBridge.
     *
     * @return cookie header value
     */
    public String getCookie(Context context, String url) {
        URI uri;
        Map<String, List<String>> result = null;
        String ret = "";

        try {
            uri = new URI(url);

            // retrieve cookies from Android cookie manager using built-in facility
            result = javaCookies.get(uri, new HashMap<String, List<String>>());

            for (String key : result.keySet()) {
                if (key != null && key.equalsIgnoreCase("cookie")) {
                    ret = TextUtils.join("; ", result.get(key));
                }
            }
        } catch (URISyntaxException ignored) {
        } catch (IOException ex) {
            return "";
        }

        return ret;
    }

    /**
     * Removes all cookies used by Android web controls.
     */
    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            webCookies.removeAllCookies(null);
            webCookies.flush();
        } else {
            // using deprecated methods for pre-lollipop SDKs
            syncManager.startSync();
            webCookies.removeAllCookie();
            webCookies.removeSessionCookie();
            syncManager.stopSync();
            syncManager.sync();
        }

    }

    /**
     * Triggers persistent storage of currently active cookies
     * for further use by an Android web control.
     */
    public void flushCookies(Context context, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webCookies.flush();
        } else {
            syncManager.sync();
        }

    }

}
