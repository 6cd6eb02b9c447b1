/*
 * Holds app-wide settings and builds User-Agent strings from them. getInstance keeps one instance
 * in a static field. On the first call it tries to load a definition class through PackageHelper
 * and build it with a Context constructor. If loading or construction fails, it falls back to the
 * base defaults set here. Both user-agent builders add app name, version, device type, platform
 * and SDK level to a base agent: the JVM http.agent property for plain requests, or the WebView's
 * own default string.
 */
package app.config2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import com.norvivel.isnacademy.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AppConfig {
    /**
     * Set once by getInstance and returned by every later call, whatever Context those calls pass.
     */
    static public AppConfig instance = null;
    static public String platform = "Android";
    public String groupsPath;
    // host of the group server and its group picker; the system property points a run at another one
    public String groupsHost = System.getProperty("app.groups.host", "groups-api.example");
    public String versionName;
    public boolean groupSelectEnabled;
    public int splashTextColor;
    public int splashBackgroundColor;
    public int screenMode;
    public String appName;
    public String appId;
    public String appCode;
    public String webUserAgent;
    public String domain;
    public DeflatedData compressedConfig;
    public DeflatedData compressedRules;

    /**
     * Base defaults used when no definition class can be built. versionName stays null if the
     * package lookup throws, because that exception is swallowed.
     */
    public AppConfig(Context context) {
        appName = "talksonthego";
        appCode = "";
        appId = "";
        domain = "";
        groupSelectEnabled = false;
        webUserAgent = null;
        splashTextColor = 0;
        splashBackgroundColor = 0;
        screenMode = 0;
        groupsPath = "/mobileapp/webview/groups";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
    }

    public static AppConfig getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        AppConfig localInstance;

        try {
            // The loaded class must extend AppConfig and declare a constructor taking a Context.
            // Its constructor can then override these defaults.
            Class config = PackageHelper.loadClass("util.MultinavAppConfigDefinition", context);
            Constructor constructor = config.getDeclaredConstructor(Context.class);
            localInstance = (AppConfig) constructor.newInstance(context);
        } catch (ClassNotFoundException cnf){
            localInstance = new AppConfig(context);
        } catch (NoSuchMethodException me) {
            localInstance = new AppConfig(context);
        } catch (IllegalAccessException ae) {
            localInstance = new AppConfig(context);
        } catch (InstantiationException ic) {
            localInstance = new AppConfig(context);
        } catch (InvocationTargetException ite) {
            localInstance = new AppConfig(context);
        }

        instance = localInstance;

        return instance;
    }

    public String getAppId() {
        return appId;
    }    

    /**
     * Produces, for example, "<http.agent> talksonthego/<version> (phone; Android; <sdk>;
     * EXAMPLEAPP)" when the default app name is in use.
     */
    public String getUserAgent(Context context) {
        return String.format("%s %s/%s (%s; %s; %d; EXAMPLEAPP)", System.getProperty("http.agent"), getAppName(), getVersionName(), getDeviceType(context), getPlatform(), Build.VERSION.SDK_INT);
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeviceType(Context context) {
        // Returns "tablet" when the isTablet boolean resource is true for the current resources,
        // and "phone" otherwise.
        return context.getResources().getBoolean(R.bool.isTablet)?"tablet":"phone";
    }

    public String getPlatform() {
        return platform;
    }

    public String getGroupsPath() {
        return groupsPath;
    }    

    public String getWebViewUserAgent(Context context) {
        // Building a WebView only to read its default agent is costly, so the string is cached in
        // webUserAgent after the first call. WebView construction is expected on the main thread.
        if (webUserAgent == null) {
            webUserAgent = new WebView(context).getSettings().getUserAgentString();
        }

        return String.format("%s %s/%s (%s; %s; %d; EXAMPLEAPP)", webUserAgent, getAppName(), getVersionName(), getDeviceType(context), getPlatform(), Build.VERSION.SDK_INT);
    }

    public String getDomain() {
        return domain;
    }

    public boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public String getAppName() {
        return appName;
    } 
    
    public int getScreenMode() {
        return screenMode;
    }
}
