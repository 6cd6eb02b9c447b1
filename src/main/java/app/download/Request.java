/*
 * Holds one HTTP request's inputs (URI, headers, form params, cacheFile) and the response state
 * that HttpFetcher fills in (headers, progress, streams, error code). Its methods post
 * ResponseHandler messages that carry the request itself, so the listener reads results from these
 * fields. cancel() clears that state so the same object can be queued again.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.config2.UrlBuilder;
import app.config2.WebAppConfig;

public class Request {
	
	/**
	 * Values stored in errorCode by HttpFetcher.fail(): 1 for connection or body failures, 5 for a
	 * status other than 200 or 206.
	 */
	public static int ERROR_NETWORK = 1;
	public static int ERROR_STATUS = 5;
	
	public static String TYPE_XML = "xml";
	public static String TYPE_BYTE = "byte";
	public static String TYPE_BITMAP = "bitmap";

	public String type = TYPE_BYTE;
	/**
	 * RequestQueue.dispatchPending() sends FETCH_SUCCESS for active queued requests and puts
	 * inactive ones back in the queue.
	 */
	public boolean active = true;
	public ResponseHandler handler;
	public URI uri;
	public Object tag;
	
	public boolean stopSignal = false;
	public int width = 0;
	public int height = 0;
	
	public WebAppConfig client;
	
	public List<String[]> requestHeaders;
	
	public List<String[]> formParams;
	
	public List<String[]>  responseHeaders;
	
	public ArrayList<InputStream> inputStreams;
	
	public int bytesDone = 0;
	public int totalBytes = 0;
	public Bitmap bitmap = null;
	
	public File cacheFile = null;
	public int errorCode;
	public int level;
	/**
	 * Holds the application context weakly, so getContext() can return null once it has been
	 * collected.
	 */
	public WeakReference<Context> contextRef;	

	/**
	 * Every argument may be null, which RequestQueue.shutdown() relies on; a null builder leaves
	 * uri unset.
	 */
	public Request(Context context, WebAppConfig client, UrlBuilder builder, ResponseHandler responseHandler){	
		if(builder != null){
			this.uri = builder.uri;
		}
		this.client = client;
		handler = responseHandler;	
		if(context !=null) {
			contextRef = new WeakReference<Context>(context.getApplicationContext());
		}
		requestHeaders = new LinkedList<String[]>();
		formParams = new LinkedList<String[]>();
		responseHeaders= new LinkedList<String[]>();
		inputStreams = new ArrayList<InputStream>();
	}
	
	public synchronized void clearBuffers(){
		if(inputStreams !=null){
			inputStreams.clear();
		}
		this.bitmap = null;
	}
	
	public void onBitmapDecoded(Bitmap decoded){
		Message message = handler.obtainMessage();
		message.what = ResponseHandler.FETCH_BITMAP;
		message.obj = this;
		this.bitmap = decoded;
		handler.sendMessage(message);
	}
	
	/**
	 * Any form parameter makes HttpFetcher send a POST with the parameters as its body, in the
	 * order they were added.
	 */
	public void addFormParam(String key, String value){
		String param[] = {key,value};
		formParams.add(param);
	}	
	
	public void onHeadersReceived(int contentLength,int status, Map<String, List<String>> headers){	
		Set<Entry<String, List<String>>> entries = headers.entrySet();
		for(Entry<String, List<String>> entry : entries){
			String key = entry.getKey();
			List<String> list = entry.getValue();
			// Only the first value of each header is kept. The entry with a null key is skipped.
			String value = list.get(0);
			if(key!=null){
				String[] headerObject = {key, value};
				responseHeaders.add(headerObject);
				if(headerObject[0].equalsIgnoreCase("Content-Type")){
					int index = headerObject[1].indexOf("charset=");
					if(index>-1){
						String part = headerObject[1].substring(index + 8);
						index = part.indexOf(";");
						if(index>-1){
							part = part.substring(0, index);
						}
					}
				}
				
			}
		}
		Message message = handler.obtainMessage();
        message.what = ResponseHandler.FETCH_HEADERS_RECEIVED;
        message.obj = this;
        // totalBytes is set before the message is sent, so onHeaders already sees it.
        totalBytes = contentLength;
        handler.sendMessage(message);			
	}
	
	public synchronized Context getContext(){	
		if(contextRef == null){
			return null;
		}
		return contextRef.get();
	}
	
	public int[] getProgress(){
		int[] progress = {bytesDone,totalBytes};
		return progress;
	}
	
	public void notifyComplete(){
		// Sent as FETCH_SUCCESS, so the listener's onSuccess runs; this is also how a cancelled
		// fetch ends.
		Message message = handler.obtainMessage();
        message.what = ResponseHandler.FETCH_SUCCESS;
        message.obj = this;
        handler.sendMessage(message);		
	}
	
	/**
	 * ResponseHandler answers FETCH_INVALID_KEY by trying an automatic login and requeuing the
	 * request through ChallengeCallback.
	 */
	public void requestRetry(){
		Message message = handler.obtainMessage();
        message.what = ResponseHandler.FETCH_INVALID_KEY;
        message.obj = this;
        handler.sendMessage(message);
	}
	
	/**
	 * ChallengeCallback calls this before requeuing. It drops queued results of the first attempt
	 * so they don't reach the listener. Progress and invalid-key messages are not removed.
	 */
	public void cancel(){
		responseHeaders = new LinkedList<String[]>();
		bytesDone = 0;
		totalBytes = 0;
		bitmap = null;		
		inputStreams = null;
		this.errorCode = 0;
		handler.removeMessages(ResponseHandler.FETCH_START);		
		handler.removeMessages(ResponseHandler.FETCH_PART_RECEIVED);		
		handler.removeMessages(ResponseHandler.FETCH_BITMAP);		
		handler.removeMessages(ResponseHandler.FETCH_ERROR);		
		handler.removeMessages(ResponseHandler.FETCH_HEADERS_RECEIVED);
		handler.removeMessages(ResponseHandler.FETCH_SUCCESS);		
		handler.removeMessages(ResponseHandler.FETCH_COMPLETE);
		if(this.cacheFile != null){
			this.cacheFile.delete();
		}
	}
	
}
