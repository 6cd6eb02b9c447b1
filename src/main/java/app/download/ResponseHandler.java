/*
 * Turns fetch messages into ResultListener calls on the thread whose Looper backs this Handler, so
 * network code never calls the listener directly. Unknown message codes are ignored. An
 * invalid-key message is the exception: it starts an automatic login whose result reaches
 * ChallengeCallback.
 */
package app.download;

import android.os.Handler;
import android.os.Message;

import app.auth.LoginManager;

public class ResponseHandler extends Handler {
	
	public static final int FETCH_PART_RECEIVED = 3;
	public static final int FETCH_HEADERS_RECEIVED = 4;
	public static final int FETCH_PROGRESS = 5;
	public static final int FETCH_SUCCESS = 6;
	public static final int FETCH_ERROR = 2;
	public static final int FETCH_COMPLETE = 7;
	public static final int FETCH_INVALID_KEY = 8;
	public static final int FETCH_BITMAP = 9;
	public static final int FETCH_START = 1;
	public ResultListener listener;	
	
	public ResponseHandler(ResultListener listener){
		this.listener = listener;
	}	
	
	@Override
	public void handleMessage(Message aMessage) {
		switch(aMessage.what){
		case FETCH_PROGRESS : 
			listener.onProgress((Request) aMessage.obj);
			break;
		case FETCH_PART_RECEIVED :
			listener.onPartReceived((Request) aMessage.obj);
			break;
		case FETCH_HEADERS_RECEIVED : 
			listener.onHeaders((Request) aMessage.obj);
			break;
		case FETCH_BITMAP : 
			listener.onBitmap((Request) aMessage.obj);
			break;
		// Sent for 401 or 403 responses. On a successful login, ChallengeCallback requeues the
		// request; on failure it reports through the listener.
		case FETCH_INVALID_KEY:
			Request badKeyRequest = (Request) aMessage.obj;		
			// without a login attempt the request is reported as complete
			if(!LoginManager.getInstance().autoLogin(badKeyRequest.getContext(), badKeyRequest.client, new ChallengeCallback(this,badKeyRequest,aMessage))){				
				listener.onComplete(badKeyRequest);				
			}
			break;
		case FETCH_COMPLETE : 
			listener.onComplete((Request) aMessage.obj);			
			break;
		case FETCH_START  : 
			listener.onStart((Request) aMessage.obj);
			break;
		case FETCH_ERROR  : 
			listener.onError((Request) aMessage.obj);
			break;
		case FETCH_SUCCESS : 			
			listener.onSuccess((Request) aMessage.obj);			
			break;
		}
	}
}
