/*
 * Keeps the device's push token and topic subscription, storing its state in the private
 * "notification" SharedPreferences file. Every method except clearToken returns early with an
 * empty string, 0, false or nothing when isServiceDeclared reports the messaging service is not
 * declared. sendToken posts the token to the configured mobile URL and, on HTTP 200, records it
 * with a timestamp so that repeat sends of the same token are skipped for four days. clearToken
 * erases that record, which makes the next sendToken go out. setEnabled and isEnabled share one
 * stored flag, and a change in that flag decides whether the "all" and "all-android" topics are
 * subscribed or dropped.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.config2.AppConfig;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dallania.firebase.MWCFirebaseMessagingService;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;

public class PushManager {

	/**
	 * These name the preference file and its keys; the value under tokenTimeKey is stored in
	 * seconds, not milliseconds.
	 */
	public static String prefsName = "notification";
	public static String enabledKey = "notification_isenable";
	public static String tokenKey = "token_sended_value";
	public static String tokenTimeKey = "token_sended_time";

	public static String getToken(Context context) {
		if (!MWCFirebaseMessagingService.isServiceDeclared(context)) {
			return "";
		}
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * Returns 0 in every case: when the token was sent, when it was skipped and when the request
	 * failed.
	 */
	public static int sendToken(Context context, WebAppConfig config,
			String token) {
		if (!MWCFirebaseMessagingService.isServiceDeclared(context)) {
			return 0;
		}

		String baseUrl = UrlBuilder.appendParams(config.mobileUrl,
				"type=fcmtoken");
		String userAgent = AppConfig.getInstance(context).getUserAgent(context);

		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		long now;

		// A send is skipped when the token equals the last one sent and that send was under
		// 24*60*60*4 = 345600 seconds ago. For example, a send recorded at time 1000 suppresses
		// the same token until 346599. A stored time of 0, or one later than now, forces a resend.
		if (prefs.contains(tokenKey)) {
			String last = prefs.getString(tokenKey, "");
			long time = prefs.getLong(tokenTimeKey, 0);
			now = System.currentTimeMillis() / 1000;
			if (last.equals(token) && time > 0 && now >= time && now - time < 24 * 60 * 60 * 4) {
				return 0;
			}
		}
		
		try {
			URLConnection connection = UrlBuilder.create(baseUrl, context).uri
					.toURL().openConnection();
			((HttpURLConnection) connection).setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty("Accept-Language", "UTF-8");

			// The body begins with "&", so the server receives "&fcm=" followed by the URL-encoded
			// token; the encoding keeps characters in the token from breaking the form body.
			OutputStreamWriter writer = new OutputStreamWriter(
					connection.getOutputStream());
			writer.write("&fcm=" + URLEncoder.encode(token, "UTF-8"));
			writer.flush();
			connection.connect();
			int responseCode = ((HttpURLConnection) connection)
					.getResponseCode();
			((HttpURLConnection) connection).disconnect();

			// Only an HTTP 200 updates the record, so any other status or an IOException leaves
			// the previous record in place and the next call tries again.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(tokenKey, token);
				now = System.currentTimeMillis() / 1000;
				editor.putLong(tokenTimeKey, now);
				editor.commit();
			}
		} catch (IOException e) {
		}

		return 0;
	}

	public static void setEnabled(Context context, Boolean value) {
		if (!MWCFirebaseMessagingService.isServiceDeclared(context)) {
			return;
		}

		// Compared against the stored flag, so topics are subscribed only on a change from false
		// to true and dropped only on a change from true to false. The flag itself is written in
		// every case.
		boolean enabled = isEnabled(context);

		if (value && !enabled) {
			FirebaseMessaging.getInstance().subscribeToTopic("all");
			FirebaseMessaging.getInstance().subscribeToTopic("all-android");
		} else if (!value && enabled) {
			FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("all-android");
		}

		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(enabledKey, value);
		editor.commit();
	}

	public static boolean isEnabled(Context context) {
		
		if (!MWCFirebaseMessagingService.isServiceDeclared(context)) {
			return false;
		}

		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// A missing key counts as disabled.
		if (prefs.contains(enabledKey)) {
			return prefs.getBoolean(enabledKey, false);
		}
		return false;
	}

	public static void clearToken(Context context) {
		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(tokenKey);
		editor.remove(tokenTimeKey);
		editor.commit();
	}
}
