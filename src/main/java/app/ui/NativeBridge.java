/*
 * Links JavaScript in an AppWebView to Java methods. injectBridge evaluates a bridge script, read
 * once from a raw resource and cached in a static field, together with the interface's method
 * names and device values. The page calls back by loading native: URLs, which dispatchNativeCall
 * decodes into JSON arguments, matches to a method of the interface by argument classes and
 * invokes on the given instance by reflection. Replies travel through a BridgeCallback into
 * sendCallback or sendError, and sendEvent pushes events the page did not ask for; each reply or
 * event script first checks that NativeApp exists.
 */
package app.ui;

import com.google.gson.Gson;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.JsonWriter;

import com.norvivel.isnacademy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;

public class NativeBridge {

    /**
     * Marker return type: for a method declared to return it, dispatchNativeCall ignores the
     * returned value and does not run the callback, so the method must set result and run the
     * callback itself.
     */
    public static class BridgeResult {
    }

    /**
     * A shared instance such methods can return; dispatchNativeCall never reads its value.
     */
    public static BridgeResult noResult = new BridgeResult();

    /**
     * Walks clazz and then each superclass, comparing only directly declared interfaces; an
     * interface reached only by extending another interface is not found, so a class implementing
     * a sub-interface of iclazz gives false.
     */
    public static boolean hasInterface(Class<?> clazz, Class<?> iclazz) {
        for (Class<?> c : clazz.getInterfaces()) {
            if (c == iclazz) {
                return true;
            }
        }
        Class<?> sc = clazz.getSuperclass();
        if (sc == null) {
            return false;
        }
        return NativeBridge.hasInterface(sc, iclazz);
    }

    public static class BridgeCallback implements Runnable {

        /**
         * Held weakly so a pending reply does not keep the web view alive; once it is collected,
         * run() and reportError() send nothing.
         */
        public WeakReference<AppWebView> webViewRef;
        public String methodName;
        public long callbackId;
        public Object result;

        public BridgeCallback(AppWebView webView, String methodName, long callbackId) {
            this.methodName = methodName;
            this.callbackId = callbackId;
            this.webViewRef = new WeakReference<>(webView);
        }

        public void reportError(Exception e) {

            AppWebView webView = this.webViewRef.get();
            if (webView != null) {
                String error;
                // Only a missing method maps to "MethodNotFound", including the failed instance
                // check in dispatchNativeCall; bad JSON, access errors and exceptions thrown by
                // the called method all become "Unknown".
                if (e instanceof NoSuchMethodException) {
                    error = "MethodNotFound";
                } else {
                    error = "Unknown";
                }
                NativeBridge.sendError(webView, this.methodName, this.callbackId, error);
            }
        }

        @Override
        public void run() {
            AppWebView webView = this.webViewRef.get();
            if (webView != null) {
                NativeBridge.sendCallback(webView, this.methodName, this.callbackId, result);
            }
        }
    }

    public static void sendCallback(AppWebView webView, String methodName, long cbid, Object result) {
        String serializedResult = "null";
        if (result != null) {
            // Lists and arrays are serialized as they are and anything else is wrapped, so the
            // page always gets an array: "ok" is sent as ["ok"], while a List of 1 and 2 is sent
            // as [1,2].
            boolean isList = (result instanceof List < ? >) || (result instanceof ArrayList < ?>);
            if (!isList && !result.getClass().isArray()) {
                result = new Object[]{result};
            }
            serializedResult = new Gson().toJson(result);
        }

        // The method name is quoted as a JavaScript string and the callback id is sent as a
        // string, e.g. id 42 becomes "42".
        webView.evaluateJs(String.format("if (window[\"NativeApp\"]) NativeApp.nc_cbf(%s,\"%d\",%s);", JSONObject.quote(methodName), cbid, serializedResult));
    }

    public static void sendError(AppWebView webView, String methodName, long cbid, String error) {
        webView.evaluateJs(String.format("if (window[\"NativeApp\"]) NativeApp.nc_cberror(%s,\"%d\",%s);", JSONObject.quote(methodName), cbid, JSONObject.quote(error)));
    }

    public static void dispatchNativeCall(AppWebView webView, Uri url, Object instance, Class<?> iclazz) {
        if (!url.getScheme().equals("native")) {
            return;
        }
        String methodName = url.getHost();
        String[] parts = url.getPath().split("/");
        // The path starts with "/", so parts[0] is empty and parts[1] is the callback id; a
        // missing or non-numeric id throws here, before a callback exists to report it.
        Long cbid = Long.parseLong(parts[1]);
        BridgeCallback callback = new BridgeCallback(webView, methodName, cbid);

        ArrayList<Object> args = new ArrayList<>();

        // The callback always comes first, so every bridged method takes a BridgeCallback as its
        // first parameter.
        args.add(callback);
        if (parts.length >= 3) {
            try {
                String encodedArg = parts[2];
                String decodedArg = URLDecoder.decode(encodedArg, "UTF-8");
                JSONArray argArray = new JSONArray(decodedArg);
                ArrayList<Object> nargs = toJavaList(argArray);
                if (argArray.length() != argArray.length()) {
                    throw new UnsupportedEncodingException();
                }
                args.addAll(nargs);
            } catch (UnsupportedEncodingException e) {
                callback.reportError(e);
                return;

            } catch (JSONException e) {
                callback.reportError(e);
                return;
            }
        }

        // Lookup uses the exact runtime class of each argument, so a JSON 3 arrives as Long and
        // matches only a Long parameter, not long or Object. getDeclaredMethod also finds only
        // methods declared on iclazz itself.
        Class<?>[] arrayOfType = new Class[args.size()];
        for (int i = 0; i < arrayOfType.length; i++) {
            arrayOfType[i] = args.get(i).getClass();
        }
        Method method;
        try {
            method = iclazz.getDeclaredMethod(methodName, arrayOfType);
        } catch (NoSuchMethodException e) {
            callback.reportError(e);
            return;
        }


        Class<?>[] interfaces = instance.getClass().getInterfaces();
        // The instance must implement iclazz directly or through a superclass; otherwise this is
        // reported as a missing method and nothing is invoked.
        if (!NativeBridge.hasInterface(instance.getClass(), iclazz)) {
            callback.reportError(new NoSuchMethodException());
            return;
        }
        Object ret;
        try {
            ret = method.invoke(instance, args.toArray());
        } catch (IllegalAccessException e) {
            callback.reportError(e);
            return;
        } catch (InvocationTargetException e) {
            callback.reportError(e);
            return;
        }
        // void methods reply at once with null, other non-BridgeResult methods reply at once with
        // their return value, and BridgeResult methods leave the reply to themselves.
        if (method.getReturnType() != Void.TYPE && !(method.getReturnType() == BridgeResult.class)) {
            callback.result = ret;
        }
        if (method.getReturnType() != BridgeResult.class) {
            callback.run();
        }
    }

    /**
     * Converts a parsed JSON value recursively: Integer becomes Long, JSONArray becomes ArrayList,
     * JSONObject becomes HashMap, and anything else is returned unchanged; e.g. {"a":[1,"x"]}
     * becomes a map from "a" to a list of 1L and "x".
     */
    public static Object toJavaValue(Object o) throws JSONException {
        if (o instanceof Integer) {
            return Long.valueOf((Integer) o);
        } else if(o instanceof JSONArray) {
            return toJavaList((JSONArray)o);
        } else if (o instanceof JSONObject) {
            HashMap<String,Object> h = new HashMap<>();
            JSONObject oa = (JSONObject)o;
            Iterator<String> i = oa.keys();
            while(i.hasNext()) {
                String k = i.next();
                h.put(k,toJavaValue(oa.get(k)));
            }
            return h;
            }
            return o;
    }

    public static ArrayList<Object> toJavaList(JSONArray j) {
        ArrayList<Object> a = new ArrayList<>();
        for(int i = 0; i<j.length(); i++)
        {
            try {
                // An element whose lookup or conversion throws is left out, so the list can be
                // shorter than the array.
                a.add(toJavaValue(j.get(i)));
            } catch (JSONException e)  {}
        }
        return a;
    }


    /**
     * Script text shared by all web views; set once it has been read and never reset.
     */
    public static String bridgeScript;

    public static void injectBridge(Context context, String host, AppWebView webView, String url, Class<?> iclazz) {

        AppConfig config = AppConfig.getInstance(context);

        String version = config.getVersionName();
        String appName = config.getAppName();
        // The script is injected only into pages whose host equals host; null URLs, native: URLs
        // and URLs without a host are skipped.
        if (url == null) {
            return;
        }
        if (url.startsWith("native:")) {
            return;
        }
        if (Uri.parse(url).getHost() == null) {
            return;
        }
        if (!Uri.parse(url).getHost().equals(host)) {
            return;
        }

        // Read on first use only. Lines whose first non-blank characters are // are dropped, e.g.
        // "  // note" goes but "x = 1; // note" stays. An IOException returns without caching, so
        // the next call reads again.
        if (bridgeScript == null) {

            InputStream is = context.getResources().openRawResource(R.raw.webview);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            Pattern commentPattern = Pattern.compile("^\\s*//");
            try {
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = commentPattern.matcher(line);
                    if (matcher.find()) {
                        continue;
                    }
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                return;
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            bridgeScript = sb.toString();
        }

        // An empty resource leaves nothing to inject.
        if (bridgeScript == null || bridgeScript.isEmpty()) {
            return;
        }

        // Every method declared on iclazz is listed by name, in the order reflection returns them,
        // e.g. ["echo","alert"].
        Method[] methods = iclazz.getDeclaredMethods();

        ArrayList<String> names = new ArrayList<String>();

        StringWriter sw = new StringWriter();
        JsonWriter jw = new JsonWriter(sw);
        try {
            jw.beginArray();
            for (Method method : methods) {
                jw.value(method.getName());
            }
            jw.endArray();
        } catch (IOException e) {
        }
        String jsonArray = sw.toString();
        String orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        DisplayMetrics d = context.getResources().getDisplayMetrics();

        // The bridge script runs first. The method list and device values are set only if it
        // defined NativeApp, and they are set before _ready() is called. Numbers are written as
        // JavaScript reads them, whatever the device's locale.
        webView.evaluateJs(String.format(Locale.US, "%s\n" +
                        "if (window[\"NativeApp\"]) {" +
                        "  NativeApp.nc_fct = %s;" +
                        "  NativeApp.nc_init();" +
                        "  NativeApp.api[\"version\"] = \"%s\";" +
                        "  NativeApp.api[\"name\"] = \"%s\";" +
                        "  NativeApp.api[\"density\"] = %f;" +
                        "  NativeApp.api[\"screenWidth\"] = %d;" +
                        "  NativeApp.api[\"screenHeight\"] = %d;" +
                        "  NativeApp.api[\"orientation\"] =\"%s\";" +
                        "  NativeApp.api[\"sdk\"] =%d;"+
                        " NativeApp._ready();" +
                        "};",
                bridgeScript, jsonArray, version, appName, d.density, d.widthPixels, d.heightPixels, orientation, android.os.Build.VERSION.SDK_INT
        ));
    }

    /**
     * True only for a native-scheme URL when the base page's host equals host; the URL's own host
     * is not compared.
     */
    public static boolean matchesHost(String host, Uri url, Uri base) {
        return url.getScheme().equals("native") && base.getHost().equals(host);
    }

    /**
     * Runs only when the web view's current page is on host. arg is serialized with Gson, or sent
     * as null, and the page skips the call if NativeApp has no nc_cbfevent.
     */
    public static void sendEvent(Context context, String host, AppWebView webView, String method, Object arg) {
        AppConfig config = AppConfig.getInstance(context);
        String url = webView.getUrl();
        if (url == null) {
            return;
        }

        if (Uri.parse(url).getHost() == null) {
            return;
        }

        if (!Uri.parse(url).getHost().equals(host)) {
            return;
        }
        webView.evaluateJs(String.format("if (window[\"NativeApp\"] && NativeApp[\"nc_cbfevent\"]) NativeApp.nc_cbfevent(\"%s\",%s);",
                method, arg != null ? new Gson().toJson(arg) : "null"));

    }
}
