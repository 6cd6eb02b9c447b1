package app.billing;

/**
 * Deliver result across Thread boundary
 */
public class ResultDelivery implements Runnable {

	/**
	 * Runner with task
	 */
	public final TaskRunner runner;
	
	/**
	 * Result of task
	 */
	public final BillingBase.Result result;
	
	// Pass params
	public ResultDelivery(TaskRunner runner, BillingBase.Result result){
		this.runner = runner;
		this.result = result;
	}
	
	@Override
	public void run() {
		// TaskRunner posts this to its Handler, so onResult runs on that Handler's Looper thread.
		runner.task.onResult(result);
	}
	
}
