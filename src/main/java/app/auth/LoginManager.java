/*
 * Sends sign-in, session-check and sign-out requests for one group's portal through the shared
 * RequestQueue, and keeps the outcome in the stored group list. login, checkLoginStatus and
 * autoLogin all go through send, which builds the request with newRequest and attaches a
 * LoginAnswer. LoginAnswer parses the portal's JSON status and calls the LoginListener; for a
 * sign-in it first writes the stored credentials or clears the auth flag. The credentials live in
 * the JSON list of groups under the "groups" key of the "config" preferences, and an entry is
 * matched by group id. clearSession empties both the cookies and those credentials.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import app.config2.GroupConfig;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import app.download.CookieHelper;
import app.download.Request;
import app.download.RequestQueue;
import app.download.ResponseHandler;
import app.download.ResultListener;
import app.util.support.CommonUtils;

/**
 * Signs the user in and out of the group's portal (mobileUrl, type=login). The web session is the
 * portal's cookie, shared with the web views; the credentials of a successful sign-in are kept in
 * the group's stored entry for autoLogin.
 */
public class LoginManager {
    public static LoginManager instance;

    /**
     * Creates the one shared instance lazily. The method is synchronized so that two threads
     * calling at once get the same object. The class keeps no instance state, so every caller
     * shares the same behaviour.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sends action=status with no form fields. The LoginAnswer gets a null user, so a status check
     * never changes the stored entry.
     */
    public void checkLoginStatus(Context context, WebAppConfig config, LoginListener listener) {
        send(context, config, "status", null, null, listener);
    }

    /**
     * Returns false, and answers nothing, when the group holds no stored credentials.
     */
    public boolean autoLogin(Context context, WebAppConfig config, LoginListener listener) {
        Map<String, String> group = findGroup(context, config);
        // The user name and the password must both be present and non-empty. A group that stores
        // only one of them counts as having none.
        if (group == null || TextUtils.isEmpty(group.get("config.username")) || TextUtils.isEmpty(group.get("config.password"))) {
            return false;
        }
        // Re-sends the stored pair through login. A success stores it again, and a rejection
        // clears the entry's auth flag.
        login(context, config, group.get("config.username"), group.get("config.password"), listener);
        return true;
    }

    public void login(Context context, WebAppConfig config, String user, String password, LoginListener listener) {
        send(context, config, "login", user, password, listener);
    }

    /**
     * The request carries the session cookie as it is now: the callers clear the cookies before
     * the queue sends it, and the portal ends only the session that it is sent.
     */
    public void logout(Context context, WebAppConfig config) {
        // The answer goes to an EventForwarder rather than a LoginAnswer, so LoginAnswer's status
        // parsing and credential storage do not run for a logout.
        Request request = newRequest(context, config, "logout", new EventForwarder(this, config));
        request.requestHeaders.add(new String[]{"Cookie", CookieHelper.getInstance(context).getCookie(context, request.uri.toString())});
        RequestQueue.getInstance().enqueue(request);
    }

    /**
     * Forgets the web session and the stored credentials of the group.
     */
    public void clearSession(Context context, WebAppConfig config) {
        // Cookies are cleared first, whatever the group. storeCredentials then removes the pair
        // and writes isauth 0, or writes nothing if the group is not stored.
        CookieHelper.getInstance(context).clearCookies();
        storeCredentials(context, config, null, null);
    }

    public void send(Context context, WebAppConfig config, String action, String user, String password, LoginListener listener) {
        Request request = newRequest(context, config, action, new LoginAnswer(this, config, user, password, listener));
        // Only a sign-in carries the username and password form fields; status and logout requests
        // go out without them.
        if (user != null) {
            request.addFormParam("username", user);
            request.addFormParam("password", password);
        }
        RequestQueue.getInstance().enqueue(request);
    }

    public Request newRequest(Context context, WebAppConfig config, String action, ResultListener listener) {
        // The URL is the group's mobileUrl with type=login and action=<action> appended, for
        // example action=status for checkLoginStatus.
        UrlBuilder url = UrlBuilder.create(UrlBuilder.appendParams(config.mobileUrl, "type=login", "action=" + action), context);
        return new Request(context, config, url, new ResponseHandler(listener));
    }

    /**
     * Writes the credentials (null removes them) and the auth flag into the group's stored entry.
     */
    public void storeCredentials(Context context, WebAppConfig config, String user, String password) {
        // Loads the whole list because findGroup returns an entry of this same list by reference.
        // The edited entry is therefore written back together with every other group.
        ArrayList<Map<String, String>> groups = CommonUtils.loadGroups(context);
        Map<String, String> group = findGroup(groups, config);
        // With no stored entry for this group nothing is written, so signing in for an unsaved
        // group keeps no credentials.
        if (group == null) {
            return;
        }
        if (user == null) {
            group.remove("config.username");
            group.remove("config.password");
        } else {
            group.put("config.username", user);
            group.put("config.password", password);
        }
        // isauth follows the pair: "1" when credentials were stored, "0" when they were removed.
        group.put("config.isauth", user == null ? "0" : "1");
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The entire list is serialised with Gson and replaces the groups string. apply changes
        // the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString("groups", new Gson().toJson(groups)).apply();
    }

    public Map<String, String> findGroup(Context context, WebAppConfig config) {
        return findGroup(CommonUtils.loadGroups(context), config);
    }

    public Map<String, String> findGroup(ArrayList<Map<String, String>> groups, WebAppConfig config) {
        // Returns null for a missing list, config or group config instead of throwing.
        if (groups == null || config == null || config.groupConfig == null) {
            return null;
        }
        for (Map<String, String> map : groups) {
            GroupConfig group = new GroupConfig();
            group.readFromMap(map);
            // Each stored map is read into a GroupConfig to get its id. Entries with an id of 0 or
            // less never match, and the first entry with the config's id wins; for example, id 252
            // matches the entry saved with groupId 252.
            if (group.groupId > 0 && group.groupId == config.groupConfig.groupId) {
                return map;
            }
        }
        return null;
    }

    /**
     * Reads the portal's answer {"status": "success" | "invalid"}; a failed request gives
     * onError with its code.
     */
    public static class LoginAnswer implements ResultListener {
        public final LoginManager manager;
        public final WebAppConfig config;
        public final String user;
        public final String password;
        public final LoginListener listener;
        /**
         * Set by the first onError. It keeps the listener from getting a second error, and onStart
         * returns at once once it is set, so no result follows an error.
         */
        public boolean failed = false;

        public LoginAnswer(LoginManager manager, WebAppConfig config, String user, String password, LoginListener listener) {
            this.manager = manager;
            this.config = config;
            this.user = user;
            this.password = password;
            this.listener = listener;
        }

        @Override
        public void onError(Request request) {
            if (!failed) {
                failed = true;
                listener.onError(request.errorCode);
            }
        }

        // HttpFetcher sends FETCH_START last, once the body has been handed over.
        @Override
        public void onStart(Request request) {
            if (failed) {
                return;
            }
            // A request with no first stream counts as failed and goes to onError with the
            // request's code.
            if (request.inputStreams == null || request.inputStreams.isEmpty() || request.inputStreams.get(0) == null) {
                listener.onError(request.errorCode);
                return;
            }
            boolean success;
            try {
                JSONObject answer = new JSONObject(readText(request.inputStreams.get(0)));
                // Any status but "success" means not signed in, including a missing one, for which
                // optString gives "". For example, {"status":"invalid"} gives false. An unreadable
                // or non-JSON body goes to onError instead.
                success = "success".equals(answer.optString("status"));
            } catch (IOException | JSONException e) {
                listener.onError(request.errorCode);
                return;
            }
            // Storage changes only for sign-in attempts, since only they are sent with a user.
            if (user != null) {
                Context context = request.getContext();
                if (success) {
                    manager.storeCredentials(context, config, user, password);
                } else {
                    // A rejected sign-in clears only the group's auth flag through CommonUtils; an
                    // earlier stored pair is not removed here.
                    CommonUtils.updateAuthFlag(context, config.groupConfig.groupId, false);
                }
            }
            // The listener is told after storage has been updated, so it can read the stored entry
            // as soon as it hears the result.
            listener.onLoginResult(success);
        }

        @Override
        public void onHeaders(Request request) {}

        @Override
        public void onComplete(Request request) {}

        @Override
        public void onSuccess(Request request) {}

        @Override
        public void onProgress(Request request) {}

        @Override
        public void onPartReceived(Request request) {}

        @Override
        public void onBitmap(Request request) {}
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it, and decodes all the bytes as UTF-8 in
     * one step. A multi-byte character split across two chunks therefore still decodes correctly.
     */
    public static String readText(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        stream.close();
        return out.toString("UTF-8");
    }
}
