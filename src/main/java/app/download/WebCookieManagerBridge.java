package app.download;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebCookieManagerBridge extends CookieManager {
    /**
     * Instance of WebView cookie manager
     * to use for retrieving current cookies
     */
    public android.webkit.CookieManager webCookieManager;

    /**
     * WebCookieManagerBridge constructor sets the base
     * Android WebKit CookieManager
     * using supplied Android CookieManager instance.
     *
     * @param webCookieManager Android WebKit CookieManager instance
     * @param cookiePolicy     cookie acceptance policy
     */
    public WebCookieManagerBridge(android.webkit.CookieManager webCookieManager, CookiePolicy cookiePolicy) {

        super(null, cookiePolicy);
        this.webCookieManager = webCookieManager;
    }

    /**
     * Method implementing cookie retrieval using Android WebKit CookieManager
     *
     * @param uri             current session URI
     * @param requestHeaders  Map with custom request headers
     * @return               Map with retrieved cookies for the supplied URI
     */
    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String url, cookieString;
        List<String> cookies;
        Map<String, List<String>> stringListMap;

        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        // Get the cookie from webkit for the specified URI
        url = uri.toString();
        stringListMap = new HashMap<>();
        cookieString = this.webCookieManager.getCookie(url);

        // pass the whole cookie string as a single header value
        if (cookieString != null) {
            cookies = Arrays.asList(cookieString);
            stringListMap.put("Cookie", cookies);
        }

        return stringListMap;

    }

    /**
     * Not supported; cookies are kept by the Android WebKit cookie manager.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public CookieStore getCookieStore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {

        // Validate
        if (uri == null || responseHeaders == null) {
            return;
        }

        // Save cookies from headers
        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            if ((headerKey != null) &&
                    (headerKey.equalsIgnoreCase("Set-Cookie2") ||
                            headerKey.equalsIgnoreCase("Set-Cookie"))) {
                List<String> headerValues = responseHeaders.get(headerKey);
                for (String headerValue : headerValues) {
                    this.webCookieManager.setCookie(url, headerValue);
                }
            }
        }

    }
}
