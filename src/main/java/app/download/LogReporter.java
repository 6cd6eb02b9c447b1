/*
 * Sends log reports for state changes of one module, with form fields for the old and new state
 * code, elapsed times, report level and a session id. Each report is a request on this reporter's
 * own RequestQueue. notifyLevel() and updateState() record a new state; scheduleReport() picks the
 * level and re-arms retryTask on a Handler for the current thread. pause(), resume() and stop()
 * mark the report levels around interruptions, and stop() blocks any further sends.
 */
package app.download;

import java.net.URI;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.config2.UrlBuilder;
import app.config2.WebAppConfig;

public class LogReporter {

	/**
	 * Values sent as the "lt" form field: first report, normal, stop, and first report after
	 * resume.
	 */
	public static int LEVEL_FIRST = 1;
	public static int LEVEL_RESUME = 4;
	public static int LEVEL_NORMAL = 2;
	public static int LEVEL_STOP = 3;
		
	public WebAppConfig client;
	public Context context;
	
	public int moduleId;
	public int contentType;
	public int groupId;
	public int eventId;
	public int confId;
	
	/**
	 * Set by resume(); the next scheduleReport() uses it once to send LEVEL_RESUME.
	 */
	public boolean resumePending = false;	
	public long lastReportTime = 0;
	
	public boolean stopped = false;
	public boolean finished = false;	
	public boolean firstRun;
	
	/**
	 * The state before currentState. It becomes an empty state (stateCode -1) when the module
	 * changes.
	 */
	public ReportState previousState;
	public ReportState currentState;
	public long elapsedSinceLast;
	public RequestQueue requestQueue;
	public String sessionId = "";
	
	public Runnable retryTask;
	public Handler handler;
	
	/**
	 * One reported state. A new instance has stateCode -1, which is what "o" sends when there is
	 * no earlier state.
	 */
	static class ReportState {
		public int group = 0;
		public int event = 0;
		public int contentType = 0;
		public int confId = 0;
		public int moduleId = 0;
		public int stateCode = -1;
	}
	
	public LogReporter(Context context, WebAppConfig client, int uid, int groupId, int eventId, int contentType, int conf, int module){
		elapsedSinceLast = 0;
		firstRun = true;
		this.groupId = groupId;
		this.eventId = eventId;
		this.contentType = contentType;
		this.confId = conf;
		this.moduleId = module;		
		this.context = context;
		this.client = client;
		currentState = new ReportState();
		previousState = new ReportState();		
		requestQueue = new RequestQueue();
		handler = new Handler();
		retryTask = new ReloadRunnable(this);
		this.sessionId = "";
		
		try {
			// The hex MD5 of the current time plus a fixed suffix. If either exception occurs,
			// sessionId stays empty.
			String md5Source = String.valueOf(System.currentTimeMillis())+"0xx0";
			byte[] md5Bytes = md5Source.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(md5Bytes);
	        byte[] digest = md.digest();		        
	        StringBuffer sb = new StringBuffer();
	        for (byte b : digest) {
	            // Writes each digest byte as two lowercase hex digits (for example, 7 becomes
	            // "07"), giving 32 characters.
	            sb.append((b & 0xff) < 0x10 ? "0" + Integer.toHexString(b & 0xff) : Integer.toHexString(b & 0xff));
	        }
	        sessionId = sb.toString();		        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
	}
	
	public void notifyLevel(int stage){		
		// A reporter built with module 0 never records or sends anything.
		if(moduleId == 0){
			return;
		}		
		updateState(this.eventId, confId, moduleId, contentType, stage);
	}
	
	public void updateState(int event,int conf, int module, int contentType, int stage){
		// Repeating the current stage does nothing, so a report is sent only when the stage
		// changes.
		if(currentState.stateCode == stage){
			return;
		}
		previousState = currentState;
		currentState = new ReportState();
		currentState.group = this.groupId;
		currentState.event = event;
		currentState.contentType = contentType;
		currentState.confId = conf;
		currentState.moduleId = module;
		currentState.stateCode = stage;		
		if(previousState.moduleId != module){
			previousState = new ReportState();
		}
		// elapsedSinceLast is the time between this change and the previous one; it is 0 on the
		// first change.
		if(lastReportTime == 0){
			elapsedSinceLast = 0;
		} else {
			elapsedSinceLast = System.currentTimeMillis() - lastReportTime;
		}
		lastReportTime = System.currentTimeMillis();
		handler.removeCallbacks(retryTask);
		// scheduleReport() replaces this with an 11-second delay unless finished is set.
		handler.postDelayed(retryTask, 3000);
		scheduleReport();
	}
	
	public final void scheduleReport(){
		int level;
		if(firstRun){
			firstRun = false;
			level = LEVEL_FIRST;
		} else if(resumePending){
			resumePending = false;
			level = LEVEL_RESUME;
		} else {
			level = LEVEL_NORMAL;
		}
		sendReport(level);
		if(!finished){
			handler.removeCallbacks(retryTask);
			handler.postDelayed(retryTask, 11000);
		}
	}
	
	/**
	 * Because updateState() has just set lastReportTime, "d" is close to 0 there. When pause()
	 * calls this, "d" is the time since the last state change.
	 */
	public final void sendReport(int level){		
		if(!finished){
			String url = client.buildUrl(context,
				"group=" + currentState.group,
				"event=" + currentState.event,
				"ctype=" + currentState.contentType,
				"conf=" + currentState.confId,
				"module=" + currentState.moduleId,
				"type=log");
			if(lastReportTime == 0){
				lastReportTime = System.currentTimeMillis();
			}
			long elapsed = System.currentTimeMillis() - lastReportTime;
			Request request = new Request(context, client, new UrlBuilder(URI.create(url)), new ResponseHandler(new ModeCallback(this, level)));
			request.addFormParam("o", String.valueOf(previousState.stateCode));
			request.addFormParam("i", String.valueOf(currentState.stateCode));
			request.addFormParam("d", String.valueOf(elapsed));
			request.addFormParam("ld", String.valueOf(elapsedSinceLast));
			request.addFormParam("lt", String.valueOf(level));		
			request.addFormParam("sid", sessionId);
			this.requestQueue.enqueue(request);
		}
	}
	
	public void resume(){		
		if(stopped){
			
			resumePending = true;
			
			// Clearing currentState lets the same stage pass the duplicate check in updateState(),
			// so it is reported again with LEVEL_RESUME.
			ReportState lastState = currentState;
			currentState = new ReportState();
			updateState(lastState.event, lastState.confId, lastState.moduleId, lastState.contentType, lastState.stateCode);
		}
	}
	
	public void pause(){
		// Sends a report before the timer is removed, so the state at the time of pausing is
		// logged.
		scheduleReport();
		handler.removeCallbacks(retryTask);
		stopped = true;
	}
	
	public void stop(){
		handler.removeCallbacks(retryTask);
		sendReport(LEVEL_STOP);
		// Set after the stop report is sent, so that one report still goes out and all later sends
		// and timer re-arms are blocked.
		finished = true;
	}

}
