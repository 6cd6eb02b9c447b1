package app.billing;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes one HTTPS request on a worker thread, and every path posts the ServerReply to the handler
 * with what set to 1.
 */
public class HttpTask implements Runnable {

	public final PurchaseVerifier client;
	public final PurchaseVerifier.ReplyCallback callback;
	public final String url;
	public final String userAgent;
	public final String postBody;
	public final Handler handler;
	
	public HttpTask(PurchaseVerifier client, PurchaseVerifier.ReplyCallback callback,
					String url, String userAgent, String postBody, Handler handler)
	{
		this.client = client;
		this.callback = callback;
		this.url = url;
		this.userAgent = userAgent;
		this.postBody = postBody;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// Execute request
		final PurchaseVerifier.ServerReply reply = client.new ServerReply();
		reply.callback = this.callback;
		
		// do/while(false) lets each failure break out to the single post at the end.
		do {
			// Make connection 
			HttpsURLConnection connection = null;
			try {
				URL url = new URL(this.url);
				connection = (HttpsURLConnection)url.openConnection();
				
			} catch (IOException e) {
				// Without a connection, the reply is posted with no code and no JSON.
				break;
			}
			
			// Start handling error
			try {
				// Set the custom user agent string
				connection.setRequestProperty("User-Agent", this.userAgent);
				
				// Set POST data if has any else leave blank
				if(this.postBody != null && !this.postBody.isEmpty()){
					// Set the connection to use POST and enable passing data
					connection.setRequestMethod("POST");
					// A non-empty body switches to POST; a null or empty body sends a GET instead.
					connection.setDoOutput(true);
					connection.setDoInput(true);
					
					// Convert post to bytes
					byte[] postBytes = this.postBody.getBytes("UTF8");
					
					// Set data size
					connection.setRequestProperty("Content-Length", Integer.toString(postBytes.length));
					// The length counts UTF-8 bytes, not characters, so a two-byte character adds
					// 2.
					connection.setUseCaches(false);
					
					// Write data to socket
					DataOutputStream postStream = new DataOutputStream(connection.getOutputStream());
					postStream.write(postBytes);
					postStream.flush();
					postStream.close();
					
				// No POST data. try GET
				} else {
					// Request response but do not write default
					connection.setDoInput(true);
					connection.connect();
				}
				
				// Receive server response code
				reply.code = connection.getResponseCode();
				
				// Content-Type header
				connection.getHeaderField("Content-Type");
				
				// Content Exception handling
			} catch(IOException e){
				break;
			}

			// Server Exception handling
			// Normal stream or Connection exception stream
			InputStream connectionStream = null;
			try {
				// Try normal response
				connectionStream = connection.getInputStream();
				
			} catch(java.lang.IllegalStateException e){
				// Hm...
				e.printStackTrace();
				
				// Try error response
			} catch(IOException e){
				// getInputStream throws for HTTP error statuses, so the body is read from the
				// error stream.
				connectionStream = connection.getErrorStream();
			}
			
			// Stream Exception handling
			try {
				// Still cant find response to read
				if(connectionStream == null){
					// Bubble message to Handler and return control of task
					handler.obtainMessage(1, reply).sendToTarget();
					
					// Go no further
					return;
				}
				
				// Server Response handling
				byte[] buffer = new byte[100];
				// The whole body is buffered in memory, 100 bytes per read, before parsing.
				ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
				
				// Read while something is found
				int bytesRead; 
				try {
					while (true) {
						// Read to buffer
						bytesRead = connectionStream.read(buffer);
						// Nothing else to read
						if(bytesRead == -1) { break; }
						// Push data stream
						bufferStream.write(buffer, 0, bytesRead);
					}
				} catch(IOException e){
					// Read failed, release streams and report what we have
					connectionStream.close();
					bufferStream.close();
					handler.obtainMessage(1, reply).sendToTarget();
					return;
				}
				
				// Ensure stream contents written
				try {
					bufferStream.flush();
				} catch(IOException e){
					// Ignored
				}
				
				// Parse response
				try {
					// A body that is not a JSON object leaves json null but keeps the HTTP code.
					reply.json = new JSONObject(bufferStream.toString("utf-8"));
				} catch(JSONException e){
					// Wrap error as POJO
					reply.json = null;
				}
				
				// Bubble message to Handler and return control of task
				handler.obtainMessage(1, reply).sendToTarget();
				
				// Clean up connection objects
				connectionStream.close();
				bufferStream.close();
				connection.disconnect();
				return;
				
			} catch(IOException e){
				break;
			}
		} while(false);
		
		// Bubble message to Handler and return control of task
		handler.obtainMessage(1, reply).sendToTarget();
	}

}
