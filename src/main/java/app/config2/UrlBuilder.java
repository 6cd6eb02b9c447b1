package app.config2;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.net.URI;

/**
 * Appends query parameters to URL strings, adds appname and appver parameters from AppConfig and
 * the package version, and wraps the result in a java.net.URI.
 */
public class UrlBuilder {

    public URI uri;

    public UrlBuilder(URI uri) {
        this.uri = uri;
    }

    public static String appendAppInfo(String url, Context context) {
        AppConfig appConfig = AppConfig.getInstance(context);
        String appName = appConfig.getAppName();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return UrlBuilder.appendParams(url, "appname=" + appName, "appver=" + info.versionName);
        }
        catch (Exception e) {
            return url;
        }
    }

    /**
     * Joins params with "&" after choosing a separator. "a" gives "a?x=1&y=2", "a?" gives "a?x=1",
     * "a?b=1" gives "a?b=1&x=1", and "a?b=1&" gives "a?b=1&x=1". Params are not URL-encoded, and
     * no params turns "a" into "a?".
     */
    public static String appendParams(String url, String... params) {
        boolean hasQuestionMark = url.indexOf("?") != -1;
        boolean questionMarkAtEnd = url.indexOf("?") == url.length()-1;
        boolean ampersandAtEnd = url.lastIndexOf("&") == url.length()-1;

        if (!hasQuestionMark) {
            url += "?";
        }
        else if (hasQuestionMark && !questionMarkAtEnd && !ampersandAtEnd) {
            url += "&";
        }

        int index = 0;

        for (String p : params) {
            url += (index == 0 ? "" : "&") + p;
            index++;
        }

        return url;
    }

    /**
     * Returns null when the URI cannot be parsed, for example when a parameter contains a space.
     * If the package lookup fails in appendAppInfo, the URL goes on without app info.
     */
    public static UrlBuilder create(String url, Context context) {
        try {
            url = UrlBuilder.appendAppInfo(url, context);
            return new UrlBuilder(new URI(url));
        } catch (Exception e) {
            return null;
        }
    }
}
