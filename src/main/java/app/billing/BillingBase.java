package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class BillingBase {
	
	/**
	 * Task helper
	 */
	public interface Task {
		public Result performWork();
		public void onResult(Result result);
	}
	
	/**
	 * Task return type
	 */
	protected class Result{
		public Object value = null;
		public BillingError error;
		public Result(Object value, BillingError error){
			this.value = value;
			this.error = error;
		}
	}
	
	/**
	 * Background task connection service
	 */
	public BillingService service;
	
	/**
	 * Application Context
	 */
	public Context context;
	
	
	/**
	 * Create base objects with service and context
	 * @param service
	 * @param context
	 */
	public BillingBase(BillingService service, Context context){
		this.service = service;
		this.context = context;
	}
	
	/**
	 * Get response code from response bundle
	 * @param response
	 * @return response code
	 */
	public int getResponseCode(Bundle response) {
	    // A missing code counts as 0 (OK). A Long is narrowed with a plain int cast, and any other
	    // type throws an unchecked exception.
	    Object code = response.get("RESPONSE_CODE");
	    if (code == null) {
	        return 0;
	    } 
	    if (code instanceof Integer) {
	        return ((Integer) code).intValue();
	    } 
	    if (code instanceof Long) {
	        return (int)((Long) code).longValue();
	    }
	    throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}
	
	/**
	 * Start a new task running in its own thread
	 */
	public Thread startTask(Task task, Looper looper){
		// Create callback on Looper's thread
		Handler handler = new Handler(looper);
		
		// Create runner with task and callback handler 
		TaskRunner runner = new TaskRunner(this, task, handler);
		
		// Start thread
		Thread thread = new Thread(runner);
		// The thread is never joined here. Results come back through the Handler, so the given
		// Looper must keep looping or onResult never runs.
		thread.start();
		return thread;
	}
	
}
