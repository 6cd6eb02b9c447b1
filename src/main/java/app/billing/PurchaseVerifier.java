/*
 * Sends a purchase receipt to the billing server for confirmation and turns the reply into a
 * success or an error on a VerifyCallback. verifyPurchase builds the commit URL and form body,
 * wraps the callback in a RetryForwarder and calls sendRequest, which starts an HttpTask thread.
 * The reply comes back as a Message to handleMessage, which hands the ServerReply to the
 * ReplyCallback it carries. handleReply maps the HTTP code and parsed JSON to the outcome.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;
import app.config2.WebAppConfig;

/**
 * Calls the server url to verify purchase info.
 * The request runs on its own thread; the reply is handled on the thread that sent it.
 */
public class PurchaseVerifier implements Handler.Callback {
	public WebAppConfig billingStore;

	public PurchaseVerifier(WebAppConfig billingStore)
	{
		this.billingStore = billingStore;
	}

	/**
	 * token, transactionId and receipt must not be null, since URLEncoder.encode rejects null; an
	 * encoding failure reports SystemException(-4) without sending anything.
	 */
	public void verifyPurchase( Context context, String token, String productId, String transactionId, String receipt, VerifyCallback callback )
	{
		String url;
		try {
			url = billingStore.buildUrl(context,
				"type=buy",
				"action=commit",
				"token=" + URLEncoder.encode( token, "UTF-8" ),
				"transaction_id=" + URLEncoder.encode( transactionId, "UTF-8" ),
				"group=" + String.valueOf(billingStore.groupConfig.groupId));
		} catch (UnsupportedEncodingException e) {
			callback.onError( new SystemException(-4) );
			return;
		}

		String postData;
		try {
			postData = "receipt=" + URLEncoder.encode( receipt, "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			callback.onError( new SystemException(-4) );
			return;
		}

		ReplyCallback retryForwarder = new RetryForwarder( this, callback );

		sendRequest( context, url, postData, retryForwarder );
	}

	private class ParsedReply
	{
		public String token = "";
		public int errorCode = 0;
		public String error = "";
		public String product = "";
	}
	/**
	 * Each key is read on its own and a missing one is ignored, so absent fields keep the defaults
	 * of empty strings and zero.
	 */
	public final ParsedReply parseReply( JSONObject reply )
	{
		ParsedReply parsed = new ParsedReply();

		JSONObject payload = null;
		try {
			parsed.error = reply.getString("error");
		} catch (JSONException e) {
		}
		try {
			parsed.errorCode = reply.getInt("errorno");
		} catch (JSONException e) {
		}
		try {
			payload = reply.getJSONObject("payload");
		} catch (JSONException e) {
		}
		if( payload != null )
		{
			try {
				parsed.product = payload.getString("product");
			} catch (JSONException e) {
			}
			try {
				String status = payload.getString("status");
			} catch (JSONException e) {
			}
			try {
				int u_id = payload.getInt("u_id");
			} catch (JSONException e) {
			}
			try {
				String action = payload.getString("action");
			} catch (JSONException e) {
			}

			try {
				parsed.token = payload.getString("token");
			} catch (JSONException e) {
			}
		}

		return parsed;
	}
	public final void handleReply(VerifyCallback callback, ServerReply reply)
	{
		if( reply.code == 200 && reply.json != null )
		{
			ParsedReply parsed = parseReply( reply.json );

			// A 200 reply succeeds only with a non-empty payload token; otherwise a positive
			// errorno is offset by 8000, so errorno 12 reports 8012, and without one the code is
			// 9996.
			if( !TextUtils.isEmpty(parsed.token)  )
			{
				callback.onSuccess( parsed.product, parsed.token );
				return;
			}
			if( parsed.errorCode > 0 )
				callback.onError(new ResponseException( parsed.errorCode+8000, parsed.error ));
			else
				callback.onError(new ResponseException(9996, ""));

			return;
		}

		// Any other positive HTTP code with JSON is always an error: the offset errorno, or 9999
		// carrying the server's error text.
		if( reply.code > 0 && reply.json != null )
		{
			ParsedReply parsed = parseReply(reply.json);
			if( parsed.errorCode > 0 )
				callback.onError(new ResponseException( parsed.errorCode+8000, parsed.error ));
			else
				callback.onError(new ResponseException(9999, parsed.error));
			return;
		}

		// Reached with no JSON or a non-positive code: a 200 without JSON gives
		// SystemException(-1), and every other case gives 9999 naming the code.
		if( reply.code != 200 || reply.json != null )
			callback.onError(new ResponseException(9999, "Server Return Code (" + reply.code + ")"));
		else
			callback.onError(new SystemException(-1));
	}

	public interface VerifyCallback
	{
		void onSuccess(String product, String token);
		void onError(BillingError error);
	}

	/**
	 * Server Reply Message
	 */
	class ServerReply
	{
		public int code;
		public JSONObject json;
		public ReplyCallback callback;
	}

	/**
	 * Callback for server results
	 */
	public interface ReplyCallback
	{
		void onReply(ServerReply reply);
	}

	@Override
	public boolean handleMessage(Message msg) {
		ServerReply reply = (ServerReply)msg.obj;
		reply.callback.onReply(reply);
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

	public final void sendRequest(Context context, String url, String postString, ReplyCallback callback )
	{
		AppConfig appConfig = AppConfig.getInstance(context);
		final String userAgent = appConfig.getUserAgent(context);
		// The Handler binds to the calling thread's Looper, so sendRequest must be called from a
		// thread that has one; replies then run on that thread.
		Handler mainThreadHandler = new Handler( this );

		//Send to a new thread; the reply comes back through the handler
		new Thread(new HttpTask(this, callback, url, userAgent, postString, mainThreadHandler)).start();
	}

}
