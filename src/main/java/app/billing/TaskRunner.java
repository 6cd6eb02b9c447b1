/*
 * Runs a billing task's work on the worker thread started by BillingBase.startTask. It then posts
 * the result through the handler, so onResult runs on the caller's looper thread.
 */
package app.billing;

import android.os.Handler;

public class TaskRunner implements Runnable {

	public final BillingBase.Task task;
	public final Handler handler;
	
	// Pass args
	public TaskRunner(BillingBase base, BillingBase.Task task, Handler handler){
		this.task = task;
		this.handler = handler;
	}
	
	// Get return result from Task
	@Override
	public void run() {
		BillingBase.Result result = task.performWork();
		handler.post(new ResultDelivery(this, result));
	}
	
}
